/*
 * Holds the preference file names, preference keys and intent extra keys shared across the app,
 * along with static helpers. Byte formatting and dp-to-pixel conversion are pure functions, and
 * appLogoResize uses dpToPx to build a 50dp square icon. The welcome-dialog, banner-ad and
 * interstitial-ad flags all live in the PREFS_NAME file and read as true until they are set. The
 * run time value lives in a separate file named by PREFS_NAME_RUN_TIME. Every setter writes with
 * apply(), so disk writes are queued asynchronously instead of finishing before the setter
 * returns.
 */
package com.brarilia.game.guardian;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Class used for storing most of the constants and
 * other helper methods.
 *
 */
public class Utils {

    //Preference file names and keys
    public static final String PREFS_NAME = "com.aag.killer.Prefs";
    /**
     * Key for the run time long, which is read and written in the PREFS_NAME_RUN_TIME file, not in
     * PREFS_NAME.
     */
    public static final String PREFS_RUN_TIME = "run.time";

    /**
     * This is the name of a preference file, not a key inside one.
     */
    public static final String PREFS_NAME_RUN_TIME = "error";

    /**
     * Boolean keys stored in the PREFS_NAME file; each getter below falls back to true when its
     * key has never been written.
     */
    public static final String PREFS_SP_NEW = "show.dialog";
    public static final String PREFS_INTERSTITIAL_AD = "interstitial.ad.show";
    public static final String PREFS_BANNER_AD = "banner.ad";

    //Intent extras and data folder names
    public static String EXTRA_PACKAGE_NAME = "package_name";
    public static String EXTRA_PREFERENCE_NAME = "preference_name";
    public static String EXTRA_DATABASE_NAME = "database_name";
    public static String EXTRA_DATABASE_TABLE = "database_table";
    public static String EXTRA_FILE_PATH = "file_path";

    /**
     * Folder names inside an app's data directory, appended to /data/data/<package>/ when
     * AppActivity builds paths.
     */
    public static String SHARED_PREFS = "shared_prefs";
    public static String DATABASES = "databases";

    /**
     * Method used to convert the file size to
     * to human readable byte count.
     *
     * @param bytes -  file size in bytes
     * @param si - use SI units (1000) instead of binary units (1024)
     * @return - formatted string
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        // Worked example with 1536 bytes: in binary mode unit is 1024, exp is 1, the prefix is Ki
        // and the result is 1.5 KiB; in SI mode unit is 1000, exp is 1, the prefix is k and the
        // result is 1.5 kB.
        int unit = si ? 1000 : 1024;
        // Values below one unit, including zero and negative input, come back as plain bytes, so
        // exp is always at least 1 below and charAt never gets a negative index.
        if (bytes < unit) return bytes + " B";
        // The cast floors the base-unit logarithm, so exp picks the largest prefix not above the
        // value; Long.MAX_VALUE gives exp 6, the last letter E, in both modes.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Method used to convert DP to pixels
     * @param res - instance of Resource
     * @param dp - integer dimenstion to be converted
     * @return - pixel integer
     */
    public static int dpToPx(Resources res, int dp) {
        // applyDimension multiplies by the display density and the int cast truncates, e.g. 50dp
        // at density 1.5 gives 75px and 3dp at 1.5 gives 4.5, cut to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                res.getDisplayMetrics());
    }

    /**
     * Method used to resize application logo to
     * to the one used at menu action bar and navigation
     * bar at AppActivity
     *
     * @param context - context of calling activity
     * @param image - image to be resized
     * @return -drawable object
     */
    public static Drawable appLogoResize(Context context, Drawable image) {
        // Precondition: image must be a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        Bitmap b = ((BitmapDrawable)image).getBitmap();
        // Scales to a 50dp square whatever the source aspect ratio; the final false turns off
        // bilinear filtering.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b,
                dpToPx(context.getResources(), 50),
                dpToPx(context.getResources(), 50), false);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    /**
     * Method used to check weather the Welcome dialog
     * should be shown
     *
     * @param context -  context of calling activity
     * @return - condition true or false
     */
    public static boolean showWelcomeDialog(Context context) {
        SharedPreferences spNewBie = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true, so the dialog shows until false has been stored with
        // setShowWelcomeDialog.
        return spNewBie.getBoolean(PREFS_SP_NEW, true);
    }

    /**
     * Method used to set whether the Welcome dialog
     * should be shown
     *
     * @param context - context of calling activity
     * @param value - value to set
     */
    public static void setShowWelcomeDialog(Context context, boolean value) {
        SharedPreferences spNewBie = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once, so an immediate read through
        // showWelcomeDialog already sees it.
        spNewBie.edit().putBoolean(PREFS_SP_NEW, value).apply();
    }

    /**
     * Method used to get whether the banner ad should be visible
     * or not
     *
     * @param context - context of calling activity
     * @return - boolean
     */
    public static boolean showBannerAd(Context context) {
        SharedPreferences spBannerAd = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the banner is allowed until setShowBannerAd(false) is stored.
        return spBannerAd.getBoolean(PREFS_BANNER_AD, true);
    }
    /**
     * Method used to set banner ad visiblity
     *
     * @param context - context of calling activity
     * @param value - value to be set
     */
    public static void setShowBannerAd(Context context, boolean value) {
        SharedPreferences spBannerAd = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        spBannerAd.edit().putBoolean(PREFS_BANNER_AD, value).apply();
    }

    /**
     * Method used to get whether the interstitial ad should be shown
     * or not
     *
     * @param context  - context of calling activity
     * @return - boolean
     */
    public static boolean showInterstitialAd(Context context) {
        SharedPreferences spInterstitialAd = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, like the other ad flag.
        return spInterstitialAd.getBoolean(PREFS_INTERSTITIAL_AD, true);
    }
    /**
     * Method used to set interstitial ad show
     * or not
     *
     * @param context  - context of calling activity
     * @param value - value to be set
     */
    public static void setShowInterstitialAd(Context context, boolean value) {
        SharedPreferences spInterstitialAd = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        spInterstitialAd.edit().putBoolean(PREFS_INTERSTITIAL_AD, value).apply();
    }

    /**
     * Method used to get the stored run time value,
     * defaulting to the current time
     *
     * @param context - context of calling activity
     * @return - long
     */
    public static long getRunTime(Context context) {
        SharedPreferences spRunTime = context.getSharedPreferences(PREFS_NAME_RUN_TIME, Context.MODE_PRIVATE);
        // With nothing stored, the result is the current time, not zero, so unsaved reads return a
        // different value on each call.
        return spRunTime.getLong(PREFS_RUN_TIME, System.currentTimeMillis());
    }
    /**
     * Method used to store the
     * run time value
     *
     * @param context - context of calling activity
     * @param value - value to be set
     */
    public static void setRunTime(Context context, long value) {
        SharedPreferences spRunTime = context.getSharedPreferences(PREFS_NAME_RUN_TIME, Context.MODE_PRIVATE);
        spRunTime.edit().putLong(PREFS_RUN_TIME, value).apply();
    }

    public static void setHenk(Context context){
        SharedPreferences preferences = context.getSharedPreferences("Tomas", Context.MODE_PRIVATE);
        preferences.edit().putFloat(PREFS_RUN_TIME, (float) 10.1234).apply();
    }


}
