// Stand-in for the AppsFlyer SDK (com.appsflyer): records init/start/user id and logs events locally; nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer_stand_in";
    private static final String KEY_UID = "af_uid";
    private static AppsFlyerLib instance;

    private volatile String devKey;
    private volatile boolean started;
    private volatile String customerUserId;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * Listener and context are ignored here; the real SDK keeps the listener to deliver install
     * attribution data.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        Log.d(TAG, "init devKey set=" + (devKey != null && !devKey.isEmpty()));
        return this;
    }

    /**
     * Only sets the flag that logEvent checks; the real start reports the app launch.
     */
    public void start(Context context) {
        started = true;
        Log.d(TAG, "start (initialized=" + (devKey != null) + ")");
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    /** An id made once per install ("millis-random") and kept in SharedPreferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AppsFlyerLib.class) {
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
                prefs.edit().putString(KEY_UID, uid).apply();
            }
            return uid;
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues
                + (customerUserId != null ? " customerUserId=" + customerUserId : "")
                + (started ? "" : " (not started)"));
    }
}
