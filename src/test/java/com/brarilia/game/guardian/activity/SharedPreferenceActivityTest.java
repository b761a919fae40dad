/*
 * Runs SharedPreferenceActivity under Robolectric against a settings.xml that holds one string,
 * int, boolean and float entry. Every test reaches the activity through open(), which taps the
 * first row of AppActivity's list and builds the activity from the intent that tap started, so the
 * extras come from AppActivity rather than the test. The helpers read the list adapter, open an
 * entry's dialog and save through it, and file() rereads the XML from disk. device.settle()
 * follows each step whose effect is then asserted.
 */
package com.brarilia.game.guardian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.SampleDevice;
import com.brarilia.game.guardian.model.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceActivityTest {
    /**
     * Passed to install and write, and expected back as the action of the logged analytics hit.
     */
    private static final String NOTES = "com.example.notes";
    private SampleDevice device;
    /**
     * Kept from write() so tests can read the XML and its owner, group and mode straight from
     * disk.
     */
    private File settings;

    @Before
    public void setUp() throws Exception {
        device = new SampleDevice();
        device.install(NOTES, "Notes", System.currentTimeMillis(), false);
        // The entries are in this order, and the list assertions expect the same order, so saving
        // one entry must leave the others in place.
        settings = device.write(NOTES, "shared_prefs/settings.xml",
                "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                        + "    <string name=\"user\">ann</string>\n"
                        + "    <int name=\"count\" value=\"3\" />\n"
                        + "    <boolean name=\"dark\" value=\"true\" />\n"
                        + "    <float name=\"ratio\" value=\"1.5\" />\n</map>\n");
        device.root();
    }

    @After
    public void tearDown() {
        device.clear();
    }

    /** Opens settings.xml as AppActivity does when its row is tapped */
    private ActivityController<SharedPreferenceActivity> open() {
        AppActivity app = device.openNewestApp();
        ((ListView) app.findViewById(R.id.lvPreference)).performItemClick(null, 0, 0);
        // The tap only records an intent, and buildActivity runs it with setup() through create to
        // resume. The controller is returned so the lifecycle test can later pause, stop and
        // restart the activity.
        ActivityController<SharedPreferenceActivity> controller = Robolectric.buildActivity(
                SharedPreferenceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        device.settle();
        return controller;
    }

    /**
     * Renders each adapter item as key, type and value joined by spaces, such as count int 3, in
     * adapter order, so filtering and saves show up directly.
     */
    private static List<String> entries(SharedPreferenceActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvSharedPreference);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SharedPreference entry = (SharedPreference) list.getAdapter().getItem(i);
            entries.add(entry.getKey() + " " + entry.getType() + " " + entry.getValue());
        }
        return entries;
    }

    /** Taps the entry with the key and returns the dialog it opens */
    private static AlertDialog edit(SharedPreferenceActivity activity, String key) {
        ListView list = (ListView) activity.findViewById(R.id.lvSharedPreference);
        // Clicks every row whose key matches. With no match nothing is clicked, and
        // getLatestAlertDialog returns the dialog shown before, or null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SharedPreference) list.getAdapter().getItem(i)).getKey().equals(key)) {
                list.performItemClick(null, i, 0);
            }
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Only suits dialogs that show etValue. The boolean dialog hides it, so that test works the
     * switch itself.
     */
    private void save(AlertDialog dialog, String value) {
        ((EditText) dialog.findViewById(R.id.etValue)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    private String file() throws Exception {
        return new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void listsEveryEntryAndSearchNarrowsIt() {
        SharedPreferenceActivity activity = open().get();

        assertEquals(List.of("user string ann", "count int 3", "dark boolean true", "ratio float 1.5"),
                entries(activity));
        // The hit is logged under the tag Tracker, with the activity's class name as category, the
        // package as action and the file name as label.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains(
                "category=SharedPreferenceActivity, action=" + NOTES + ", label=settings.xml")));

        ((EditText) activity.findViewById(R.id.inputSearch)).setText("RAT");
        device.settle();
        assertEquals(List.of("ratio float 1.5"), entries(activity));
    }

    @Test
    public void saveWritesAnAttributeValueAndAStringText() throws Exception {
        SharedPreferenceActivity activity = open().get();

        AlertDialog count = edit(activity, "count");
        assertEquals("int", ((TextView) count.findViewById(R.id.tvType)).getText().toString());
        // An int allows digits only, while the float below also allows a decimal point, as 1.5
        // needs.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) count.findViewById(R.id.etValue)).getInputType());
        save(count, "42");
        // Numbers are saved in the value attribute and strings as element text, as the check on
        // user below shows.
        assertTrue(file().contains("<int name=\"count\" value=\"42\""));

        AlertDialog ratio = edit(activity, "ratio");
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                ((EditText) ratio.findViewById(R.id.etValue)).getInputType());
        // Closed without saving, and the final list still shows ratio at 1.5.
        ratio.dismiss();

        save(edit(activity, "user"), "bob");
        assertTrue(file().contains("<string name=\"user\">bob</string>"));
        assertEquals(List.of("user string bob", "count int 42", "dark boolean true", "ratio float 1.5"),
                entries(activity));
    }

    @Test
    public void fileIsLentToThisAppAloneWhileShownAndAgainAfterReturning() throws Exception {
        ActivityController<SharedPreferenceActivity> controller = open();
        // While the activity is shown, the file is group read-write with nothing for others, and
        // its group is this process's uid.
        assertEquals("rw-rw----", PosixFilePermissions.toString(Files.getPosixFilePermissions(settings.toPath())));
        assertEquals(Process.myUid(), Files.getAttribute(settings.toPath(), "unix:gid"));

        controller.pause().stop();
        device.settle();
        // After stop, the group equals the file owner's uid again, for example owner 10050 and
        // group 10050.
        assertEquals(Files.getAttribute(settings.toPath(), "unix:uid"), Files.getAttribute(settings.toPath(), "unix:gid"));

        // Returning to the screen lends the file to this process again.
        controller.restart().resume();
        device.settle();
        assertEquals(Process.myUid(), Files.getAttribute(settings.toPath(), "unix:gid"));
    }

    @Test
    public void booleanUsesTheSwitchAndCancelChangesNothing() throws Exception {
        SharedPreferenceActivity activity = open().get();
        // The whole file text is kept, so Cancel must change not a single byte.
        String before = file();

        AlertDialog dark = edit(activity, "dark");
        SwitchCompat scBoolean = (SwitchCompat) dark.findViewById(R.id.scBoolean);
        // A boolean shows the switch instead of the text field, preset from the stored true.
        assertEquals(View.GONE, dark.findViewById(R.id.etValue).getVisibility());
        assertEquals(View.VISIBLE, scBoolean.getVisibility());
        assertTrue(scBoolean.isChecked());
        scBoolean.setChecked(false);
        dark.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.settle();
        assertEquals(before, file());

        // A fresh dialog, where OK saves false this time.
        dark = edit(activity, "dark");
        ((SwitchCompat) dark.findViewById(R.id.scBoolean)).setChecked(false);
        dark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertTrue(entries(activity).contains("dark boolean false"));
    }
}
