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
    public void pushActivity(Activity activity) {
        if (activity != null) {
            this.activities.add(activity);
        }
    }

    /**
     * Removes only the first matching entry, and the activity from createdActivities. Null and
     * absent activities are ignored.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            this.activities.remove(activity);
            this.createdActivities.remove(activity);
        }
    }

    /**
     * savedInstanceState is not used. An activity is kept once, however often its state is saved.
     */
    public void addCreatedActivity(Activity activity, Bundle savedInstanceState) {
        if (activity != null && !this.createdActivities.contains(activity)) {
            this.createdActivities.add(activity);
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
