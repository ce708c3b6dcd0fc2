/*
 * Keeps one process-wide holder of Firebase Analytics instances, created once by initialize and
 * fetched with getInstance, which throws if initialize has not run. getTracker builds the instance
 * for a Target on its first request and caches it in the map; initialize, getInstance and
 * getTracker are synchronized.
 */
package com.lornetro.cadrex;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {
    public static AnalyticsTrackers instance;
    public final Context context;
    public final Map<Target, FirebaseAnalytics> trackers = new HashMap<>();

    /**
     * A second call throws rather than replacing the instance and its cache.
     */
    public synchronized static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public synchronized static AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    public AnalyticsTrackers(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the component
        // that passed it in.
        this.context = context.getApplicationContext();
    }

    public synchronized FirebaseAnalytics getTracker(Target target) {
        if (!trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    trackers.put(target, FirebaseAnalytics.getInstance(this.context));
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }

    public enum Target {
        APP;

        public static Target[] allTargets() {
            return new Target[]{
                    APP,
            };
        }
    }
}
