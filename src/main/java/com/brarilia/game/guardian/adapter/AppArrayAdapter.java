/*
 * Gives TwoLineListAdapter the app's name and package name for each App; these two lines are both
 * what is drawn and what the search filter matches.
 */
package com.brarilia.game.guardian.adapter;

import android.content.Context;

import com.brarilia.game.guardian.model.App;

import java.util.List;

/**
 * Rows of installed applications: name, then package.
 */
public class AppArrayAdapter extends TwoLineListAdapter<App> {

    public AppArrayAdapter(Context context, List<App> apps) {
        super(context, apps);
    }

    @Override
    String firstLine(App app) {
        // String.valueOf turns a null name into "null" instead of failing.
        return String.valueOf(app.getAppName());
    }

    @Override
    String secondLine(App app) {
        return app.getPackageName();
    }
}
