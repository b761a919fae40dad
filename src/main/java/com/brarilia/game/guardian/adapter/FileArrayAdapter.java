/*
 * Gives TwoLineListAdapter each entry's name and, for files only, a size formatted by
 * Utils.humanReadableByteCount; folders get an empty second line.
 */
package com.brarilia.game.guardian.adapter;

import android.content.Context;

import com.brarilia.game.guardian.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the files in a folder: name, then the size of a file
 * (nothing for a folder).
 */
public class FileArrayAdapter extends TwoLineListAdapter<File> {

    public FileArrayAdapter(Context context, ArrayList<File> files) {
        super(context, files);
    }

    @Override
    String firstLine(File file) {
        return file.getName();
    }

    @Override
    String secondLine(File file) {
        // The size is read from disk each time a row is drawn or filtered.
        return file.isDirectory() ? "" : Utils.humanReadableByteCount(file.length(), false);
    }
}
