package com.app.call.lock.security.models;

import android.database.Cursor;

public class AppObject {
    private String appName;
    private String packageName;
    private boolean isChoose;
    private String appIcon;

    public AppObject(String appName, String packageName, boolean isChoose, String appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.isChoose = isChoose;
        this.appIcon = appIcon;
    }

    /**
     * Columns are read by position in TABLE_APP's order: package name, app name, choose flag and
     * icon URI at indexes 0, 1, 2 and 3. The flag is stored from a boolean, so it reads back as 1.
     */
    public AppObject(Cursor cursor) {
        this.packageName = cursor.getString(0);
        this.appName = cursor.getString(1);
        this.isChoose = cursor.getInt(2) == 1;
        this.appIcon = cursor.getString(3);
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public String getAppIcon() {
        return appIcon;
    }
}
