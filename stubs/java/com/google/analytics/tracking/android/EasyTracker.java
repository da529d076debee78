/*
 * Stand-in for Google Analytics v3's EasyTracker, which no package registry serves: only the members
 * the app calls. It records what it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker sInstance;

    /** Every hit passed to send, with the fields set at that time, oldest first. */
    public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
    /** Names of the activities between activityStart and activityStop. */
    public final List<String> started = new ArrayList<String>();
    private final Map<String, String> mFields = new HashMap<String, String>();

    /**
     * The context is ignored here, whereas the real getInstance uses it on first call to read the
     * tracker's settings from the app's resources.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(mFields);
        all.putAll(hit);
        sent.add(all);
    }

    public synchronized void activityStart(Activity activity) {
        started.add(activity.getClass().getName());
    }

    public synchronized void activityStop(Activity activity) {
        started.remove(activity.getClass().getName());
    }
}
