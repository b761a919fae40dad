/*
 * Builds the device state the tests need and drives the app the way a user would. install
 * registers packages with Robolectric's package manager. write and root create real files and
 * record the top-most new path in created, so clear can remove them after each test. Background
 * AsyncTasks go to a paused executor and run only inside settle, which tap, pick and follow all
 * call, so a test sees the results of one step before taking the next.
 */
package com.brarilia.game.guardian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.brarilia.game.guardian.activity.AppActivity;
import com.brarilia.game.guardian.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The stand-in device of the tests and of the start: sample packages, their data
 * folders, and a su in one of the places that AppActivity.findBinary checks.
 */
public final class SampleDevice {
    /**
     * An absolute path on the real file system: root makes a real symbolic link here, so the test
     * process needs write access to it.
     */
    public static final File SU = new File("/system/xbin/su");

    /**
     * Holds AsyncTasks until runAll, so the tests decide when background work happens.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each created root is listed once, in creation order, for clear.
     */
    private final Set<File> created = new LinkedHashSet<>();

    public SampleDevice() {
        // Must happen before any activity starts an AsyncTask, which is why the tests build the
        // device in setUp.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public void install(String packageName, String label, long firstInstallTime, boolean system) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        // MainActivityTest expects a package with FLAG_SYSTEM to be left out of the app list.
        applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.firstInstallTime = firstInstallTime;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        // A real 96x96 bitmap gives activities that show the icon a drawable with a size;
        // AppActivityTest expects the logo scaled to 50dp wide.
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(
                context.getResources(), Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
    }

    /** The private data folder of a package: Environment.getDataDirectory()/data/package */
    public static File dataOf(String packageName) {
        return new File(Environment.getDataDirectory(), "data/" + packageName);
    }

    public File write(String packageName, String path, String text) throws IOException {
        // Records the package folder, not the file, so clear removes the whole data folder,
        // including databases a test creates there itself.
        created.add(dataOf(packageName));
        File file = new File(dataOf(packageName), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Puts the machine's su where AppActivity.findBinary looks for it */
    public void root() throws IOException {
        // Walks up to the highest missing folder of SU's path. If /system exists but /system/xbin
        // doesn't, dir ends as /system/xbin and that folder is recorded, so clear removes it with
        // the link. If /system/xbin already exists, only the link is recorded.
        File dir = SU.getParentFile();
        while (!dir.getParentFile().exists()) {
            dir = dir.getParentFile();
        }
        created.add(dir.exists() ? SU : dir);
        SU.getParentFile().mkdirs();
        // The link points at the host's /usr/bin/su; createSymbolicLink throws if SU already
        // exists.
        Files.createSymbolicLink(SU.toPath(), new File("/usr/bin/su").toPath());
    }

    /** Starts the activity that the given one started last, as the program would, and settles */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity is followed once;
        // assertEquals fails the test when a different activity was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the launcher's MainActivity and opens the app of its first row, newest install first */
    public AppActivity openNewestApp() {
        // MainActivityTest shows the list sorted by install time, newest first, so row 0 is the
        // most recently installed user app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap((ListView) main.findViewById(R.id.lvApps), 0);
        return follow(main, AppActivity.class);
    }

    /** Taps a row of a list and settles */
    public void tap(ListView list, int position) {
        // With a null view, the list's listener still receives the position; the id is 0.
        list.performItemClick(null, position, 0);
        settle();
    }

    /** Picks an options menu item and settles */
    public void pick(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        settle();
    }

    /** Runs the background tasks and the loopers until nothing is left to run */
    public void settle() {
        // Background tasks can post to loopers and looper callbacks can queue new tasks, so the
        // pass repeats until it leaves no task queued. Other loopers are idled before the main one
        // so results they post reach the main looper in the same pass.
        do {
            background.runAll();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /** Removes what this device created */
    public void clear() {
        for (File file : created) {
            delete(file);
        }
    }

    private static void delete(File file) {
        // Symbolic links are deleted without being followed, so removing the su link never touches
        // /usr/bin; listFiles can return null, which is skipped.
        File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
