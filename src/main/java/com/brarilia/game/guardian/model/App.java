package com.brarilia.game.guardian.model;

import java.util.Comparator;

public class App {

    private String appName;
    private String packageName;
    private long installedAgo;

    public static Comparator<App> INSTALLED_AT_SORTER = new Comparator<App>() {

        @Override
        public int compare(App lhs, App rhs) {
            return rhs.installedAgo < lhs.installedAgo ? -1 : (rhs.installedAgo > lhs.installedAgo ? 1 : 0);
        }
    };

    public App() {
    }

    public App(String appName, String packageName, long installedAgo) {
        this.appName = appName;
        this.packageName = packageName;
        this.installedAgo = installedAgo;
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

    public long getInstalledAgo() {
        return installedAgo;
    }

    public void setInstalledAgo(long installedAgo) {
        this.installedAgo = installedAgo;
    }
}
