// Stand-in for the XUpdate library (com.xuexiang.xupdate), written from this project's calls: the settings
// InitApplication gives, and newBuild(...) for one update check.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.Map;
import java.util.TreeMap;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    boolean debug;
    boolean wifiOnly = true;
    boolean isGet = true;
    final Map<String, Object> params = new TreeMap<>();
    OnUpdateFailureListener failureListener;
    IUpdateHttpService httpService;
    Application application;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Checks only while on Wi-Fi. */
    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    /** Asks with GET (else POST). */
    public XUpdate isGet(boolean isGet) {
        this.isGet = isGet;
        return this;
    }

    /** Only false is supported: a newer version is always shown to the user first. */
    public XUpdate isAutoMode(boolean autoMode) {
        return this;
    }

    /** Only false is supported: the package goes to the system installer. */
    public XUpdate supportSilentInstall(boolean silent) {
        return this;
    }

    /** A parameter sent with every check; one without a value (null) is not sent. */
    public XUpdate param(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        httpService = service;
        return this;
    }

    public void init(Application application) {
        this.application = application;
    }
}
