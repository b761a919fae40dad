/*
 * Keeps a static reference to the running Application and hands out Google Analytics trackers
 * configured from R.xml.tracker; each getTracker call builds a new Tracker instead of reusing one.
 */
package com.brarilia.game.guardian.activity;

import android.app.Application;

import com.brarilia.game.guardian.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class brariLiaApplication extends Application {
    private static brariLiaApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized brariLiaApplication getInstance() {
        return mInstance;
    }

    synchronized Tracker getTracker() {
        return GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
    }
}
