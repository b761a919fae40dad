/*
 * Shows each preference entry as its key over "type: value", e.g. "string: ann". Both lines are
 * also the text the search filter matches, so a query can find an entry by type or by value.
 */
package com.brarilia.game.guardian.adapter;

import android.content.Context;

import com.brarilia.game.guardian.model.SharedPreference;

import java.util.List;

/**
 * Rows of shared preference entries: key, then type and value.
 */
public class SharedPreferenceArrayAdapter extends TwoLineListAdapter<SharedPreference> {

    public SharedPreferenceArrayAdapter(Context context, List<SharedPreference> sharedPreferences) {
        super(context, sharedPreferences);
    }

    @Override
    String firstLine(SharedPreference sharedPreference) {
        return sharedPreference.getKey();
    }

    @Override
    String secondLine(SharedPreference sharedPreference) {
        return sharedPreference.getType() + ": " + sharedPreference.getValue();
    }
}
