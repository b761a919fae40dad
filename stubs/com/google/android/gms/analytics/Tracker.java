// Stand-in for the analytics service's tracker (stubs/, see README): send() logs the hit's
// fields; nothing leaves the machine.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", name + " " + hit);
    }
}
