/*
 * Runs the app's launcher activity under Robolectric and prints what the user would see. It
 * installs four packages, one flagged as system, with different install times. It then resolves
 * the launcher intent to its activity class, drives that class through setup, and lets background
 * work finish. Finally it prints each row of the lvApps list and draws the whole window, with
 * native graphics, to target/main-screen.png.
 */
package com.brarilia.game.guardian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README): installs a few sample apps on the stand-in device, starts the
 * activity that the launcher intent names, and prints its title and list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        SampleDevice device = new SampleDevice();
        device.install("org.example.notes", "Notes", 1000, false);
        device.install("org.example.weather", "Weather", 3000, false);
        device.install("org.example.chess", "Chess", 2000, false);
        // MainActivityTest expects system-flagged packages to be left out of the list, so this one
        // should not be printed.
        device.install("android.example.settings", "Settings", 500, true);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent, so this follows whatever activity the manifest
        // marks as the launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // SampleDevice holds AsyncTasks on a paused executor, so the list may be empty until
        // settle runs them.
        device.settle();

        System.out.println("Started " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.lvApps);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(android.R.id.text1)).getText()
                    + "  (" + ((TextView) row.findViewById(android.R.id.text2)).getText() + ")");
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the window's size after setup's layout; PNG is lossless, so the quality
        // argument 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder doesn't exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
