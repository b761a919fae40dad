/*
 * Checks MainActivity's list of installed apps, its search, its refresh and its ad rules. The
 * sample data is four packages with install times 1000, 3000, 5000 and 2000, one of them flagged
 * as system. Each test starts the activity through start, which settles the background loading,
 * and reads the App items from the adapter rather than from drawn rows.
 */
package com.brarilia.game.guardian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.SampleDevice;
import com.brarilia.game.guardian.Utils;
import com.brarilia.game.guardian.model.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SampleDevice device;

    @Before
    public void setUp() {
        device = new SampleDevice();
        device.install("com.example.alpha", "Alpha", 1000, false);
        device.install("com.example.beta", "Beta", 3000, false);
        // This package is the newest, yet it must not be listed because it is flagged as system.
        device.install("com.example.system", "System", 5000, true);
        device.install("com.example.gamma", "Gamma", 2000, false);
    }

    @After
    public void tearDown() {
        device.clear();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        device.settle();
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        List<String> names = new ArrayList<>();
        ListView lvApps = (ListView) activity.findViewById(R.id.lvApps);
        for (int i = 0; i < lvApps.getAdapter().getCount(); i++) {
            // The adapter's items are App objects, so the names come from the model, not from the
            // row text.
            names.add(((App) lvApps.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    @Test
    public void startListsUserAppsNewestFirstAndSendsItsHit() {
        MainActivity activity = start();

        assertEquals("Guardian", activity.getSupportActionBar().getTitle().toString());
        // Only the first three rows are compared, since the list may hold more packages than the
        // four installed here.
        assertEquals(List.of("Beta", "Gamma", "Alpha"), rows(activity).subList(0, 3));
        assertFalse(rows(activity).contains("System"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llApps).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("category=MainActivity"));
    }

    @Test
    public void searchNarrowsTheListAndTapOpensTheShownApp() {
        MainActivity activity = start();

        ((EditText) activity.findViewById(R.id.etSearchApp)).setText("AMM");
        // "AMM" matches only if case is ignored: "Gamma" and "com.example.gamma" both contain
        // "amm", while the other names don't.
        device.settle();
        assertEquals(List.of("Gamma"), rows(activity));

        ListView lvApps = (ListView) activity.findViewById(R.id.lvApps);
        // Position 0 is counted in the filtered list, so the started intent must carry Gamma's
        // package, not the first package of the full list.
        lvApps.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.gamma", next.getStringExtra(Utils.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void refreshReloadsTheList() {
        MainActivity activity = start();
        // Installed after start, so the list doesn't show it until a refresh.
        device.install("com.example.delta", "Delta", 9000, false);

        device.pick(activity, R.id.action_refresh);

        assertEquals(List.of("Delta", "Beta", "Gamma", "Alpha"), rows(activity).subList(0, 4));

        // a second tap while the first reload still runs lists each app once
        int count = rows(activity).size();
        // This click doesn't settle, so its reload is still queued when pick starts a second one;
        // settle then runs both, and the unchanged count shows no app was added twice.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        device.pick(activity, R.id.action_refresh);
        assertEquals(count, rows(activity).size());
    }

    @Test
    public void bannerShowsOnLoadAndInterstitialShowsOnceThenIsOff() {
        MainActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) activity.findViewById(R.id.rlMain).getLayoutParams();
        // The 50dp bottom margin of rlMain leaves room for the banner below it.
        assertEquals(Utils.dpToPx(activity.getResources(), 50), lp.bottomMargin);

        // Advances the main looper ten seconds so the interstitial's delayed showing runs.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // After one showing the interstitial flag is off.
        assertFalse(Utils.showInterstitialAd(activity));
    }

    @Test
    public void adsTurnedOffStayOffUntilSixHoursPassed() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.setShowBannerAd(context, false);
        Utils.setShowInterstitialAd(context, false);
        // Only one hour since the last run, less than six, so both ads stay off on this start.
        Utils.setRunTime(context, System.currentTimeMillis() - 60 * 60 * 1000L);

        MainActivity activity = start();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        // Seven hours is more than six, so a new start turns both ad flags back on.
        Utils.setRunTime(context, System.currentTimeMillis() - 7 * 60 * 60 * 1000L);
        start();
        assertTrue(Utils.showBannerAd(context));
        assertTrue(Utils.showInterstitialAd(context));
    }
}
