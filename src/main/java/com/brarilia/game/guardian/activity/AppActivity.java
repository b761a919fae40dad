/*
 * Shows the shared preference files, databases and other files of the package named in the
 * launching intent, switching between three list views. Each listing is an AsyncTask: onPreExecute
 * widens directory permissions through a background root shell, doInBackground lists the
 * directory, and onPostExecute fills the adapter. Folder browsing keeps a stack of directory names
 * in DIRECTORIES. A folder click pushes onto it, and back or the previous menu item pops it. Every
 * folder opened with 777 is recorded so onStop can reset them all to 751, and viewOpen remembers
 * which list was shown so onResume can reload it.
 */
package com.brarilia.game.guardian.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.Utils;
import com.brarilia.game.guardian.adapter.FileArrayAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * AppActivity: AppActivity is the major part of
 * the application. Here user will be able to lookup
 * application SharedPreferences, application databases
 * and other files.
 *
 */
public class AppActivity extends brariLiaActivity {

    /**
     * Banner ad view; onAdLoaded makes it visible only when Utils.showBannerAd is true.
     */
    AdView mAdView;

    //RelativeLayout used so we can resize it when user load ad in banner
    RelativeLayout rlMain;

    //ArrayAdapters
    ArrayAdapter<String> sharedPreferenceAdapter, databaseAdapter;
    FileArrayAdapter fileArrayAdapter;

    //ListViews
    ListView lvPreference, lvDatabase, lvFiles;
    /**
     * Every task's onPreExecute shows this and hides all three lists; onPostExecute hides it again
     * and shows one list.
     */
    ProgressBar pbLoading;

    //ArrayList containing SharedPreference, Database and File name
    ArrayList<String> sharedPreferenceFiles = new ArrayList<>();
    /**
     * Backing list of databaseAdapter; ArrayAdapter clear and add change this list in place.
     */
    ArrayList<String> databaseFiles = new ArrayList<>();
    /**
     * Backing list given to fileArrayAdapter; onFileClickListener reads it by list position.
     */
    ArrayList<File> files = new ArrayList<>();

    //Flag used to determine weather the file navigation
    //button in actionbar should be shown or not
    private boolean fileNavigationMenuItemVisible = false;
    //Application package SharedPreference, Database and files to show
    private String APP_PACKAGE = "";
    //List of directories
    private List<String> DIRECTORIES = new ArrayList<>();
    //Directories opened with 777, all given back 751 on stop
    private Set<String> openedDirectories = new LinkedHashSet<>();

    //determines weather user open the shared preference, the database or the files
    private int viewOpen = 0;

    /**
     * OnCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        //Get the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //Get APP_PACKAGE passed from the previous activity
            APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);
            // If the package cannot be found, the exception is only logged and neither icon nor
            // title is set, but the subtitle below is still applied.
            try {
                //Display resized icon and application name
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                // appLogoResize casts the icon to BitmapDrawable, so this expects the package icon
                // to be a bitmap.
                getSupportActionBar().setIcon(Utils.appLogoResize(this,
                                getPackageManager().getApplicationIcon(APP_PACKAGE)));
                getSupportActionBar().setTitle(getPackageManager().getApplicationLabel(
                        getPackageManager().getApplicationInfo(APP_PACKAGE, 0)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //Display package name of selected application
            getSupportActionBar().setSubtitle(APP_PACKAGE);
        } else {
            //No package passed, close this activity
            finish();
        }


        //Initialize RelativeLayout
        rlMain = (RelativeLayout)findViewById(R.id.rlMain);

        //Initialize AdView and load its adRequest
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener decides whether the banner takes any space once an ad has loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Visibility depends on the stored banner flag, which defaults to true.
                if (Utils.showBannerAd(AppActivity.this)) {
                    mAdView.setVisibility(View.VISIBLE);
                    //change the margin bottom of relative layout when ad is loaded
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
                    // Reserves 50dp at the bottom of rlMain so the banner, also sized at 50dp
                    // elsewhere, does not cover the lists.
                    lp.setMargins(0, 0, 0, Utils.dpToPx(getResources(), 50));
                    rlMain.setLayoutParams(lp);
                }
            }
        });

        //Send event code to google analytics
        ((brariLiaApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(R.string.aActivity))
                .setAction(APP_PACKAGE)
                .build());

        //Initialize the ListViews
        lvPreference = (ListView)findViewById(R.id.lvPreference);
        lvDatabase = (ListView)findViewById(R.id.lvDatabase);
        lvFiles = (ListView)findViewById(R.id.lvFiles);
        pbLoading = (ProgressBar)findViewById(R.id.pbLoading);

        //Initialize Array Adapters
        sharedPreferenceAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, sharedPreferenceFiles);
        databaseAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, databaseFiles);
        // The adapter gets the files field, which onFileClickListener later indexes by position.
        fileArrayAdapter = new FileArrayAdapter(this, files);

        //Attach adapters to listViews
        lvPreference.setAdapter(sharedPreferenceAdapter);
        lvDatabase.setAdapter(databaseAdapter);
        lvFiles.setAdapter(fileArrayAdapter);

        //Set ListViews onItemClickListener
        lvPreference.setOnItemClickListener(onPreferenceClickListener);
        lvDatabase.setOnItemClickListener(onDatabaseClickListener);
        lvFiles.setOnItemClickListener(onFileClickListener);

        // This only warns; onResume and each menu action check root again and refuse to list
        // anything without an su binary.
        if (!isRooted())
            Toast.makeText(this, "Device not rooted", Toast.LENGTH_SHORT).show();

    }

    /**
     * Method used in AsyncTask to get the READ/WRITE permission of
     * shared_prefs and databases folder of selected application.
     * The root shell runs in the background, ahead of the tasks executed after this call
     * @param has777 determine weather to add read/write/exec or only exec
     */
    public void runAsRoot (boolean has777) {
        // Example: for package com.example on a device whose data directory is /data, the paths
        // are /data/data/com.example/shared_prefs and /data/data/com.example/databases.
        String[] paths = {
                Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS,
                Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES
        };
        // 777 gives read, write and execute to everyone so this process can list and open the
        // files; 751 sets owner full access, group read and execute, and others execute only.
        runInRootShellInBackground(chmodCommands(has777 ? "777" : "751", Arrays.asList(paths)));
    }

    /**
     * Method used to provide access to selected directory, or to take it back
     * from every directory opened so far. The root shell runs in the background
     * @param has777 determine weather to add read/write/exec or only exec
     */
    public void viewDirectory (boolean has777) {
        // Example: with DIRECTORIES holding files then cache, dir is
        // /data/data/<package>/files/cache; with an empty stack it is the package's own data
        // directory.
        String dir = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + this.getDirectoryPath();
        // The directory is recorded even when revoking, so the current one is reset along with the
        // others.
        openedDirectories.add(dir);
        // Granting changes only the current directory, while revoking sends 751 for every
        // directory recorded since the last revoke; the LinkedHashSet keeps opening order and
        // drops duplicates.
        List<String> chmods = chmodCommands(has777 ? "777" : "751",
                has777 ? Collections.singletonList(dir) : openedDirectories);
        // Cleared after the command list is built, so the next grant starts a fresh record.
        if (!has777)
            openedDirectories.clear();
        runInRootShellInBackground(chmods);
    }

    /**
     * Method used to return the directory path
     * @return directory path
     */
    private String getDirectoryPath () {
        // Joins the stack with leading slashes, e.g. files then cache gives /files/cache, and an
        // empty stack gives an empty string. As a side effect the action bar subtitle becomes the
        // last directory name, so callers stay on the UI thread.
        StringBuilder path = new StringBuilder();
        for (String s : DIRECTORIES) {
            path.append("/").append(s);
            getSupportActionBar().setSubtitle(s);
        }
        return path.toString();
    }

    /**
     * Method used to find binary in linux system
     * @param binaryName name of the binary
     * @return - found or not
     */
    public static boolean findBinary(String binaryName) {
        boolean found = false;
        if (!found) {
            // Only these fixed directories are checked for a file of that name; PATH is not
            // searched and the binary is never run.
            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
            for (String where : places) {
                if (new File( where + binaryName ).exists()) {
                    // Stops at the first directory where the file exists.
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * Method used to check whether device is rooted or not
     * @return - boolean true or false
     */
    private static boolean isRooted () {
        // Root is judged only by an su file existing in one of findBinary's directories.
        return findBinary("su");
    }

    /**
     * OnStop Method called when AppActivity is no longer visible
     * here we are taking back the original permissions
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Resets shared_prefs and databases to 751 through the background shell.
        runAsRoot(false);
        // Runs even if no folder was browsed, and then the package data directory itself is set to
        // 751, since an empty stack maps to it.
        viewDirectory(false);
    }

    /**
     * onResume - method called when the AppActivity
     * start again or first time loaded
     */
    @Override
    protected void onResume() {
        super.onResume();
        //check if the device is rooted or not
        if (!isRooted())
            Toast.makeText(this, "Device not rooted", Toast.LENGTH_SHORT).show();
        else { //Device rooted
            // Rebuilds the menu so item visibility matches fileNavigationMenuItemVisible.
            invalidateOptionsMenu();
            //If user leaves Activity when preference file open then refresh it
            if (viewOpen == 0) {
                new GetAppSharedPreferenceFiles().execute();
            }
            //If user leaves Activity when database file open then refresh it
            if (viewOpen == 1) {
                new GetAppDatabaseFiles().execute();
            }
            //If user leaves Activity when file folder open then refresh it
            if (viewOpen == 2) {
                new GetAppFolderFiles().execute();
            }
        }
    }

    /**
     * Method used to inflate menu items
     * @param menu object
     * @return - created or not
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app, menu);
        return true;
    }

    /**
     * method used to check , show or hide the navigation menu
     * @param menu object
     * @return - created or not
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu has two exclusive states: at the top level the three list switches show, and
        // inside a subfolder only the previous item shows.
        final MenuItem action_preference = menu.findItem(R.id.action_preference);
        final MenuItem action_database = menu.findItem(R.id.action_database);
        final MenuItem action_files = menu.findItem(R.id.action_files);
        final MenuItem action_previous = menu.findItem(R.id.action_previous);
        action_preference.setVisible(!fileNavigationMenuItemVisible);
        action_database.setVisible(!fileNavigationMenuItemVisible);
        action_files.setVisible(!fileNavigationMenuItemVisible);
        action_previous.setVisible(fileNavigationMenuItemVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Method called when menu item is selected
     * @param item - {R.id.action_preference|R.id.action_database|R.id.action_files|R.id.action_previous}
     * @return - seleted or not
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch repeats the root check so nothing is chmodded or listed without su.
        switch (item.getItemId()) {
            case R.id.action_preference:
                if (!isRooted()) {
                    Toast.makeText(this, "Device not rooted", Toast.LENGTH_SHORT).show();
                    break;
                }
                new GetAppSharedPreferenceFiles().execute();
                break;
            case R.id.action_database:
                if (!isRooted()) {
                    Toast.makeText(this, "Device not rooted", Toast.LENGTH_SHORT).show();
                    break;
                }
                new GetAppDatabaseFiles().execute();
                break;
            case R.id.action_files:
                if (!isRooted()) {
                    Toast.makeText(this, "Device not rooted", Toast.LENGTH_SHORT).show();
                    break;
                }
                new GetAppFolderFiles().execute();
                break;
            case R.id.action_previous:
                if (!isRooted()) {
                    Toast.makeText(this, "Device not rooted", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Pops one folder level; when the stack empties, the menu goes back to the three
                // switches and the subtitle to the package name.
                if (DIRECTORIES.size() > 0) {

                    DIRECTORIES.remove(DIRECTORIES.size() - 1);
                    if (DIRECTORIES.size() == 0) {
                        fileNavigationMenuItemVisible = false;
                        invalidateOptionsMenu();
                        getSupportActionBar().setSubtitle(APP_PACKAGE);
                    }
                    // Lists the new current folder, which at depth zero is the package data
                    // directory.
                    new GetAppFolderFiles().execute();
                }
                break;
        }
        // Returns the superclass result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method called when back button is pressed on device
     */
    @Override
    public void onBackPressed() {
        // Back pops DIRECTORIES whatever list is showing, so after browsing folders and switching
        // to preferences, back returns to the file list one level up. There is no root check on
        // this path, and only an empty stack finishes the activity.
        if (DIRECTORIES.size() > 0) {
            //if any folders were opened then
            //take user to previously viewed folder
            DIRECTORIES.remove(DIRECTORIES.size() - 1);
            if (DIRECTORIES.size() == 0) {
                fileNavigationMenuItemVisible = false;
                invalidateOptionsMenu();
                getSupportActionBar().setSubtitle(APP_PACKAGE);
            }
            new GetAppFolderFiles().execute();
        } else {
            //now if all directories removed
            //so close this activity
            finish();
        }
    }

    /**
     * Class used to compare file names
     */
    public class SortFileName implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Uses case-sensitive String.compareTo, so uppercase sorts first, e.g. Zeta before
            // alpha.
            return f1.getName().compareTo(f2.getName());
        }
    }

    /**
     * Class used for sorting file folders
     */
    public class SortFolder implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Puts directories before files and treats two entries of the same kind as equal;
            // applied after SortFileName, it relies on Collections.sort being stable to keep names
            // in order within each group.
            return f1.isDirectory() == f2.isDirectory() ? 0 : f1.isDirectory() && !f2.isDirectory() ? -1 : 1;
        }
    }

    /**
     * OnPreference Click listener
     */
    AdapterView.OnItemClickListener onPreferenceClickListener = new AdapterView.OnItemClickListener() {
        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Take user to the new preference Activity
            Intent i = new Intent(getApplicationContext(), SharedPreferenceActivity.class);
            // Only the bare file name from the adapter is passed, together with the package, not a
            // full path.
            i.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
            i.putExtra(Utils.EXTRA_PREFERENCE_NAME, sharedPreferenceAdapter.getItem(position));
            startActivity(i);
        }
    };

    /**
     * OnDatabase Click Listener
     */
    AdapterView.OnItemClickListener onDatabaseClickListener = new AdapterView.OnItemClickListener() {
        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Take user to the new database table Activity
            Intent i = new Intent(getApplicationContext(), DatabaseActivity.class);
            i.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
            // Passes the database file name as listed, together with the package.
            i.putExtra(Utils.EXTRA_DATABASE_NAME, databaseAdapter.getItem(position));
            startActivity(i);
        }
    };

    /**
     * OnFileClick Listener
     */
    AdapterView.OnItemClickListener onFileClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the files field, the list the adapter was created with.
            File file = files.get(position);
            if (file.isDirectory()) {
                //show file navigation menu
                DIRECTORIES.add(file.getName());
                fileNavigationMenuItemVisible = true;
                invalidateOptionsMenu();

                //now clear all view and fill the selected diectory
                new GetAppFolderFiles().execute();

            } else {
                //Take user to FileActivity to view the selected file
                Intent i = new Intent(getApplicationContext(), FileActivity.class);
                i.putExtra(Utils.EXTRA_PACKAGE_NAME, APP_PACKAGE);
                // Unlike the other viewers, FileActivity gets an absolute path, e.g.
                // /data/data/<package>/files/notes.txt for notes.txt inside files.
                i.putExtra(Utils.EXTRA_FILE_PATH, Environment.getDataDirectory().toString() +
                                "/data/" + APP_PACKAGE + getDirectoryPath() + "/" + file.getName());
                startActivity(i);
            }
        }
    };

    /**
     * AsyncTask used to lookup application SharedPreferences
     */
    public class GetAppSharedPreferenceFiles extends AsyncTask<Void, Void, ArrayList<String>> {

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            //set current view
            viewOpen = 0;
            // Clears the old names at once and hides all lists behind the progress bar until
            // onPostExecute.
            sharedPreferenceAdapter.clear();
            pbLoading.setVisibility(View.VISIBLE);
            lvPreference.setVisibility(View.GONE);
            lvDatabase.setVisibility(View.GONE);
            lvFiles.setVisibility(View.GONE);
            //Assign permission to shared_prefs and databases folder
            runAsRoot(true);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> fileList = new ArrayList<>();
            File f = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS);
            // listFiles returns null for a missing or unreadable directory; that case gives an
            // empty list instead of an exception.
            File[] dirs = f.listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    // Only names are kept, unsorted, in whatever order listFiles gives.
                    fileList.add(dir.getName());
                }
            }
            return fileList;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         * <p>
         * This method won't be invoked if the task was cancelled.
         *
         * @param sharedPreferenceFiles - ArrayList
         * @see #onPreExecute
         */
        @Override
        protected void onPostExecute(ArrayList<String> sharedPreferenceFiles) {
            super.onPostExecute(sharedPreferenceFiles);
            pbLoading.setVisibility(View.GONE);
            lvPreference.setVisibility(View.VISIBLE);
            // Clears again before adding, so a later task replaces the list instead of adding to
            // it.
            sharedPreferenceAdapter.clear();
            for (String sp : sharedPreferenceFiles)
                sharedPreferenceAdapter.add(sp);
            sharedPreferenceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * AsyncTask used to lookup application databases
     */
    public class GetAppDatabaseFiles extends AsyncTask<Void, Void, ArrayList<String>> {

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            //set current view
            viewOpen = 1;
            // Sets up the same loading state as the preference task, with the database list
            // emptied.
            databaseAdapter.clear();
            pbLoading.setVisibility(View.VISIBLE);
            lvDatabase.setVisibility(View.GONE);
            lvPreference.setVisibility(View.GONE);
            lvFiles.setVisibility(View.GONE);
            //Assign permission to shared_prefs and databases folder
            runAsRoot(true);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> fileList = new ArrayList<>();
            File f = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.DATABASES);
            File[] dirs = f.listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    // Every entry in the folder is listed, whatever its kind.
                    fileList.add(dir.getName());
                }
            }
            return fileList;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         * <p>
         * This method won't be invoked if the task was cancelled.
         *
         * @param databaseFiles - ArrayList
         * @see #onPreExecute
         */
        @Override
        protected void onPostExecute(ArrayList<String> databaseFiles) {
            super.onPostExecute(databaseFiles);
            pbLoading.setVisibility(View.GONE);
            lvDatabase.setVisibility(View.VISIBLE);
            // Clearing here keeps a second finishing task from duplicating entries.
            databaseAdapter.clear();
            for (String db : databaseFiles)
                databaseAdapter.add(db);
            databaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * AsyncTask used to lookup application files
     */
    public class GetAppFolderFiles extends AsyncTask<Void, Void, ArrayList<File>> {
        //String path
        String filePath = "";

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            //set current view
            viewOpen = 2;
            fileArrayAdapter.clear();
            pbLoading.setVisibility(View.VISIBLE);
            lvDatabase.setVisibility(View.GONE);
            lvPreference.setVisibility(View.GONE);
            lvFiles.setVisibility(View.GONE);
            // The path is captured here on the UI thread, so doInBackground never reads
            // DIRECTORIES, which click and back handlers change.
            filePath = Environment.getDataDirectory().toString() + "/data/" +
                    APP_PACKAGE + getDirectoryPath();
            // Grants 777 on the current directory and records it for the 751 reset in onStop.
            viewDirectory(true);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         * @param params The parameters of the task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected ArrayList<File> doInBackground(Void... params) {
            // This local list shadows the activity's files field, which this method never touches
            // directly.
            ArrayList<File> files = new ArrayList<>();
            File f = new File(filePath);
            File[] fList = f.listFiles();
            if (fList != null) {
                for (File file : fList) {
                    // exists() drops entries that disappeared between listing and this check.
                    if (file.exists()) {
                        files.add(file);
                    }
                }
            }
            return files;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         * <p>
         * This method won't be invoked if the task was cancelled.
         *
         * @param files - Array List
         * @see #onPreExecute
         */
        @Override
        protected void onPostExecute(ArrayList<File> files) {
            super.onPostExecute(files);
            pbLoading.setVisibility(View.GONE);
            lvFiles.setVisibility(View.VISIBLE);
            // Two stable sorts in a row, by name and then directories first: cache, lib, a.xml,
            // b.txt would become cache, lib, a.xml, b.txt, and b.txt, lib, a.xml, cache would give
            // cache, lib, a.xml, b.txt.
            Collections.sort(files, new SortFileName());
            Collections.sort(files, new SortFolder());
            fileArrayAdapter.clear();
            for (File file : files) {
                fileArrayAdapter.add(file);
            }
            fileArrayAdapter.notifyDataSetChanged();
        }
    }
}
