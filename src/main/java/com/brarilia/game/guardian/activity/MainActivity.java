/*
 * Lists the device's installed non-system apps in a searchable list and opens AppActivity for the
 * package the user taps. onCreate starts a root shell, records the time of this run, sets up a
 * banner ad and an interstitial ad, and wires the search box to the adapter's filter. It then
 * starts UpdateAppList, which reads packages on a background thread and refills the shared adapter
 * on the UI thread. A Handler keeps re-running the interstitial check until the show flag is
 * cleared, and onDestroy removes that pending callback.
 */
package com.brarilia.game.guardian.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.Utils;
import com.brarilia.game.guardian.adapter.AppArrayAdapter;
import com.brarilia.game.guardian.model.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends brariLiaActivity {

    /**
     * Backing list handed to AppArrayAdapter at creation; the list is refilled only through the
     * adapter's clear and add calls.
     */
    List<App> appList = new ArrayList<>();
    AppArrayAdapter appArrayAdapter;
    ListView lvApps;
    EditText etSearchApp;
    LinearLayout llApps;
    ProgressBar pbLoading;
    RelativeLayout rlMain;
    AdView mAdView;
    private InterstitialAd interstitial;
    private Handler mHandler = new Handler();
    /**
     * Last text typed in the search box, recorded next to the adapter's filter call.
     */
    String filter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        try {
            // Starting su and closing its stdin at once only triggers root access early; the
            // process is never waited on. If no su binary exists, exec throws an IOException,
            // which is logged here.
            Runtime.getRuntime().exec("su").getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        lvApps = (ListView) findViewById(R.id.lvApps);
        llApps = (LinearLayout) findViewById(R.id.llApps);
        etSearchApp = (EditText) findViewById(R.id.etSearchApp);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // Google analytics tracker
        ((brariLiaApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.mainActivity))
                        .build()
        );

        // Re-enable ads once six hours have passed since the last run
        if ((Utils.getRunTime(this) + (6 * 60 * 60 * 1000L)) < System.currentTimeMillis()) {
            Utils.setShowBannerAd(this, true);
            Utils.setShowInterstitialAd(this, true);
        }
        // The run time is written only after the six-hour check so that the check compares against
        // the previous run. Example: last run at T and now at T + 21,600,001 ms, so both ad flags
        // are turned back on.
        Utils.setRunTime(this, System.currentTimeMillis());

        if (Utils.showBannerAd(this)) {
            Utils.setShowBannerAd(this, true);
        }

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The banner is revealed only after an ad has loaded and the banner flag is still set;
        // until then it keeps the layout's own visibility.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (Utils.showBannerAd(MainActivity.this)) {
                    mAdView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
                    // A bottom margin of 50 dp, converted to pixels, lifts rlMain above the banner
                    // so the banner does not cover the list.
                    lp.setMargins(0, 0, 0, Utils.dpToPx(getResources(), 50));
                    rlMain.setLayoutParams(lp);
                }
            }
        });

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        appArrayAdapter = new AppArrayAdapter(this, appList);
        lvApps.setAdapter(appArrayAdapter);
        lvApps.setOnItemClickListener(onItemClickListener);

        etSearchApp.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Filtering goes through the adapter's own Filter, so typing narrows the rows
                // without reloading packages.
                appArrayAdapter.getFilter().filter(cs);
                filter = cs.toString();
            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {}
        });

        new UpdateAppList().execute();

        // The first interstitial check runs 3 seconds after creation, which gives the ad loaded
        // just above time to arrive.
        mHandler.postDelayed(showInterstitial, 3000);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), AppActivity.class);
            // The package name of the App at the tapped position is the only data passed to
            // AppActivity.
            intent.putExtra(Utils.EXTRA_PACKAGE_NAME, appArrayAdapter.get(position).getPackageName());
            startActivity(intent);
        }
    };
    /**
     * Shows the ad only when it has finished loading. A successful show clears the flag, which
     * ends the showInterstitial loop; if the ad has not loaded yet, the flag stays set and the
     * loop tries again.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            Utils.setShowInterstitialAd(this, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops it from firing, and from calling show, after the
        // activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(showInterstitial);
        }
    }

    /**
     * While the interstitial flag is set, each run tries to show the ad and then reposts itself
     * 1000 ms later. Once the flag is false it neither shows nor reposts, so the loop ends.
     */
    private Runnable showInterstitial = new Runnable() {
        @Override
        public void run() {
            if (Utils.showInterstitialAd(MainActivity.this)) {
                displayInterstitial();
                mHandler.postDelayed(showInterstitial, 1000);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // A refresh reruns the whole scan; the task's onPreExecute empties the list and
                // shows the spinner.
                new UpdateAppList().execute();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans packages off the UI thread and touches the adapter and views only in onPreExecute and
     * onPostExecute, which run on the UI thread.
     */
    public class UpdateAppList extends AsyncTask<Void, Void, ArrayList<App>> {
        @Override
        protected void onPreExecute() {
            appArrayAdapter.clear();
            pbLoading.setVisibility(View.VISIBLE);
            llApps.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<App> doInBackground(Void... params) {
            ArrayList<App> result = new ArrayList<>();

            PackageManager packageManager = getPackageManager();
            List<PackageInfo> apps = packageManager.getInstalledPackages(0);

            for (PackageInfo packageInfo : apps) {

                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Any package whose FLAG_SYSTEM bit is set is left out, so only user-installed
                // apps are listed.
                boolean system = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                if (!system) {
                    App app = new App();

                    try {
                        app.setAppName(
                                packageManager.getApplicationLabel(
                                        packageManager.getApplicationInfo(applicationInfo.packageName, 0)
                                ).toString()
                        );
                    } catch (final PackageManager.NameNotFoundException e) {
                        // If the package disappears between the two PackageManager calls, its name
                        // stays unset, but the App is still added below with its package name and
                        // install time.
                        e.printStackTrace();
                    }

                    app.setPackageName(applicationInfo.packageName);
                    // firstInstallTime is in epoch milliseconds and is the field
                    // INSTALLED_AT_SORTER orders on.
                    app.setInstalledAt(packageInfo.firstInstallTime);

                    result.add(app);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<App> appList) {
            // The parameter appList here is the task's result and hides the activity's field of
            // the same name.
            super.onPostExecute(appList);
            pbLoading.setVisibility(View.GONE);
            llApps.setVisibility(View.VISIBLE);

            Collections.sort(appList, App.INSTALLED_AT_SORTER);

            // Clearing again here means that when two refreshes overlap, each finished task
            // replaces the rows instead of appending a second copy of the apps.
            appArrayAdapter.clear();
            for (App app : appList) {
                appArrayAdapter.add(app);
            }
            appArrayAdapter.notifyDataSetChanged();
        }
    }
}
