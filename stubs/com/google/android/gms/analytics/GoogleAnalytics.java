// Stand-in for the analytics service (stubs/, see README): trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    public Tracker newTracker(int configResId) {
        // Uses only the resource's name and ignores the tracker settings it holds.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
