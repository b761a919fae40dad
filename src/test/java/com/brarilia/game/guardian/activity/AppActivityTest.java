/*
 * Checks AppActivity and the activities it opens against one sample package holding two preference
 * files, a text file, a 10-byte file and a SQLite database with two tables. Each test starts from
 * setUp's fresh files and SampleDevice, roots the device or not, and steps through the UI with
 * tap, pick and follow, which settle background work between steps. tearDown deletes the package
 * folder. The permission tests read real POSIX modes on the host file system to see the chmod
 * commands take effect.
 */
package com.brarilia.game.guardian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.SampleDevice;
import com.brarilia.game.guardian.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String NOTES = "com.example.notes";
    private SampleDevice device;

    @Before
    public void setUp() throws Exception {
        device = new SampleDevice();
        // The current time as install time makes this the newest package, which is the app
        // openNewestApp opens.
        device.install(NOTES, "Notes", System.currentTimeMillis(), false);
        device.write(NOTES, "shared_prefs/settings.xml", "<map><string name=\"user\">ann</string></map>");
        device.write(NOTES, "shared_prefs/account.xml", "<map />");
        device.write(NOTES, "files/readme.txt", "hello notes");
        device.write(NOTES, "cache.bin", "0123456789");
        // The database is made directly with SQLite rather than through write; it still gets
        // removed by clear because write already recorded the package folder.
        File db = new File(SampleDevice.dataOf(NOTES), "databases/notes.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(db, null);
        // notes gets two rows for the row-view test; tags stays empty and is only listed.
        sqlite.execSQL("CREATE TABLE notes (id INTEGER, text TEXT)");
        sqlite.execSQL("CREATE TABLE tags (name TEXT)");
        sqlite.execSQL("INSERT INTO notes VALUES (?, ?)", new Object[]{1, "buy milk"});
        sqlite.execSQL("INSERT INTO notes VALUES (?, ?)", new Object[]{2, "call bob"});
        sqlite.close();
    }

    @After
    public void tearDown() {
        device.clear();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Lists built on simple_list_item_1 return the TextView itself, while two-line rows
            // hold it as text1; either way the first line is read.
            TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(android.R.id.text1));
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /**
     * Inflates the menu into a throwaway PopupMenu menu and runs onPrepareOptionsMenu on it. It
     * also checks that previous and files are never visible together: one is visible exactly when
     * the other is hidden.
     */
    private static boolean previousShown(AppActivity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.getMenuInflater().inflate(R.menu.menu_app, menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(!menu.findItem(R.id.action_previous).isVisible(), menu.findItem(R.id.action_files).isVisible());
        return menu.findItem(R.id.action_previous).isVisible();
    }

    @Test
    public void rootedDeviceShowsTheAppAndItsPreferenceFiles() throws Exception {
        device.root();
        AppActivity activity = device.openNewestApp();

        assertEquals("Notes", activity.getSupportActionBar().getTitle().toString());
        assertEquals(NOTES, activity.getSupportActionBar().getSubtitle().toString());
        Toolbar actionBar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The 96-pixel icon from SampleDevice must be shown as a logo 50dp wide.
        assertEquals(Utils.dpToPx(activity.getResources(), 50), actionBar.getLogo().getIntrinsicWidth());
        ListView lvPreference = (ListView) activity.findViewById(R.id.lvPreference);
        // Sorted before comparing, because the order in which folder contents are listed isn't
        // fixed.
        assertEquals(List.of("account.xml", "settings.xml"), rows(lvPreference).stream().sorted().toList());
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(log -> log.msg.contains("category=AppActivity, action=" + NOTES)));
    }

    @Test
    public void deviceWithoutSuSaysSoAndListsNothing() {
        AppActivity activity = device.openNewestApp();

        // Without root() there is no su at SampleDevice.SU, so AppActivity shows this toast and
        // both the preference list and the file list stay empty.
        assertEquals("Device not rooted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvPreference)).getAdapter().getCount());
        device.pick(activity, R.id.action_files);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvFiles)).getAdapter().getCount());
    }

    @Test
    public void databaseMenuListsTheDatabasesAndTapShowsTablesThenRows() throws Exception {
        device.root();
        AppActivity activity = device.openNewestApp();

        device.pick(activity, R.id.action_database);
        ListView lvDatabase = (ListView) activity.findViewById(R.id.lvDatabase);
        assertEquals(View.VISIBLE, lvDatabase.getVisibility());
        assertEquals(List.of("notes.db"), rows(lvDatabase));

        device.tap(lvDatabase, 0);
        DatabaseActivity tables = device.follow(activity, DatabaseActivity.class);
        ListView lvTables = (ListView) tables.findViewById(R.id.lvDatabaseItems);
        // containsAll rather than equals, because Android's SQLiteDatabase adds its own
        // android_metadata table to databases it creates.
        assertTrue(rows(lvTables).containsAll(List.of("notes", "tags")));

        device.tap(lvTables, rows(lvTables).indexOf("notes"));
        DatabaseActivity notes = device.follow(tables, DatabaseActivity.class);
        assertEquals("notes", notes.getIntent().getStringExtra(Utils.EXTRA_DATABASE_TABLE));
        // The header row comes first, then each row with its values joined by " | ".
        assertEquals(List.of("id | text", "1 | buy milk", "2 | call bob"),
                rows((ListView) notes.findViewById(R.id.lvDatabaseItems)));
    }

    @Test
    public void filesMenuBrowsesFoldersFirstAndBackGoesUp() throws Exception {
        device.root();
        AppActivity activity = device.openNewestApp();

        device.pick(activity, R.id.action_files);
        ListView lvFiles = (ListView) activity.findViewById(R.id.lvFiles);
        // Folders come first and then files, each group in name order.
        assertEquals(List.of("databases", "files", "shared_prefs", "cache.bin"), rows(lvFiles));
        TextView size = (TextView) lvFiles.getAdapter().getView(3, null, lvFiles).findViewById(android.R.id.text2);
        // cache.bin holds 10 ASCII bytes, shown as "10 B".
        assertEquals("10 B", size.getText().toString());
        assertFalse(previousShown(activity));

        // Position 1 is the files folder.
        device.tap(lvFiles, 1);
        assertEquals(List.of("readme.txt"), rows(lvFiles));
        assertEquals("files", activity.getSupportActionBar().getSubtitle().toString());
        assertTrue(previousShown(activity));

        // Previous returns to the package's data folder, and the subtitle goes back to the package
        // name.
        device.pick(activity, R.id.action_previous);
        assertEquals(4, lvFiles.getAdapter().getCount());
        assertEquals(NOTES, activity.getSupportActionBar().getSubtitle().toString());
        assertFalse(previousShown(activity));

        // A back press inside a folder goes up instead of finishing; only a second back press at
        // the top finishes the activity.
        device.tap(lvFiles, 1);
        activity.onBackPressed();
        // Runs whatever background work the back press queued before the list is counted.
        device.settle();
        assertEquals(4, lvFiles.getAdapter().getCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static String mode(File file) throws IOException {
        // Returns the mode as text, e.g. "rwxr-x--x"; this needs a file system with POSIX
        // attributes, so these tests need a Unix-like host.
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
    }

    @Test
    public void foldersOpenThroughSuInTheBackgroundAndAllCloseOnStop() throws Exception {
        device.root();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class,
                new Intent().putExtra(Utils.EXTRA_PACKAGE_NAME, NOTES)).setup();
        device.settle();
        File data = SampleDevice.dataOf(NOTES);
        // A known mode other than 777 makes both the widening and the later restore visible.
        Files.setPosixFilePermissions(data.toPath(), PosixFilePermissions.fromString("rwxr-x--x"));

        // clickMenuItem doesn't settle, so the chmod stays queued in the background and the next
        // assertion still sees the old mode.
        shadowOf(controller.get()).clickMenuItem(R.id.action_files);
        assertEquals("rwxr-x--x", mode(data));
        device.settle();
        device.tap((ListView) controller.get().findViewById(R.id.lvFiles), 1);
        // Both the data folder and the tapped folder are at 777 once the background chmods have
        // run.
        assertEquals("rwxrwxrwx", mode(data));
        assertEquals("rwxrwxrwx", mode(new File(data, "files")));

        // Stopping restores the mode the folders had before opening, not 660, and only after the
        // background work runs.
        controller.pause().stop();
        device.settle();
        assertEquals("rwxr-x--x", mode(data));
        assertEquals("rwxr-x--x", mode(new File(data, "files")));
    }

    @Test
    public void tappedFileShowsItsTextWhileOpenedThroughSu() throws Exception {
        device.root();
        AppActivity activity = device.openNewestApp();
        device.pick(activity, R.id.action_files);
        ListView lvFiles = (ListView) activity.findViewById(R.id.lvFiles);
        device.tap(lvFiles, 1);

        device.tap(lvFiles, 0);
        // Built straight from the started intent instead of with follow, so nothing is settled;
        // FileActivity's chmod runs synchronously, so it needs no settle.
        ActivityController<FileActivity> controller =
                Robolectric.buildActivity(FileActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        File readme = new File(SampleDevice.dataOf(NOTES), "files/readme.txt");
        assertEquals("hello notes", ((TextView) controller.get().findViewById(R.id.tvFileText)).getText().toString());
        assertEquals("rwxrwxrwx", mode(readme));

        controller.pause().stop();
        // The synchronous chmod 660 in onStop shows as rw-rw---- right after stop.
        assertEquals("rw-rw----", mode(readme));
    }
}
