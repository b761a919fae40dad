/*
 * Plain data holder that pairs an app's display name and package name with an install timestamp,
 * plus a comparator that orders apps newest first.
 */
package com.brarilia.game.guardian.model;

import java.util.Comparator;

public class App {

    private String appName;
    private String packageName;
    private long installedAt;

    /**
     * Sorts by installedAt descending: timestamps 200 and 100 give 200 then 100, and equal times
     * compare as 0; comparing instead of subtracting avoids long overflow.
     */
    public static Comparator<App> INSTALLED_AT_SORTER = new Comparator<App>() {

        @Override
        public int compare(App lhs, App rhs) {
            return rhs.installedAt < lhs.installedAt ? -1 : (rhs.installedAt > lhs.installedAt ? 1 : 0);
        }
    };

    public App() {
    }

    public App(String appName, String packageName, long installedAt) {
        this.appName = appName;
        this.packageName = packageName;
        this.installedAt = installedAt;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getInstalledAt() {
        return installedAt;
    }

    public void setInstalledAt(long installedAt) {
        this.installedAt = installedAt;
    }
}
