package com.talsazo.utility;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：Activity栈管理类
 */

public class ActivityStack {

    public ActivityStack() {
    }

    public List activities = new ArrayList();
    public List createdActivities = new ArrayList();
    public Activity currentActivity = null;

    /**
     * INSTANCE is created when SingleApp is first loaded, so every getInstance call returns the
     * same stack.
     */
    public static class SingleApp {
        public static ActivityStack INSTANCE = new ActivityStack();

        public static ActivityStack getInstance() {
            return INSTANCE;
        }
    }

    public static ActivityStack getInstance() {
        return SingleApp.getInstance();
    }

    /**
     * Null is ignored. The same activity can be added more than once.
     */
    public void pushActivity(Activity currentActivity) {
        if (currentActivity != null) {
            this.activities.add(currentActivity);
        }
    }

    /**
     * Removes only the first matching entry, and the activity from createdActivities. Null and
     * absent activities are ignored.
     */
    public void popActivity(Activity currentActivity) {
        if (currentActivity != null) {
            this.activities.remove(currentActivity);
            this.createdActivities.remove(currentActivity);
        }
    }

    /**
     * savedInstanceState is not used. An activity is kept once, however often its state is saved.
     */
    public void addCreatedActivity(Activity currentActivity, Bundle savedInstanceState) {
        if (currentActivity != null && !this.createdActivities.contains(currentActivity)) {
            this.createdActivities.add(currentActivity);
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
