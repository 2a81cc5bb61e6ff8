package com.app.call.lock.security.utils;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.models.AppObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for permissions, the store page, installed apps and contact look-ups.
 */
public class Utils {

    /**
     * One result for the whole array: PERMISSION_GRANTED only when every permission is granted.
     */
    public static int checkPermission(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the user has allowed usage access, which the service needs to find the
     * foreground app.
     */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens this app's store page in the store app, or on the web when no store app is installed.
     */
    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Every installed app that the launcher shows, marked chosen when it is locked.
     */
    public static ArrayList<AppObject> getListAppInfor(Context context) {
        ArrayList<AppObject> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            String pkgName = info.activityInfo.packageName;
            list.add(new AppObject(info.loadLabel(pm).toString(), pkgName,
                    DBManager.INSTANCE.checkAppLocked(pkgName),
                    iconUri(pkgName, info.activityInfo.applicationInfo.icon)));
        }
        return list;
    }

    /**
     * The app's label, or the package name when the package is not installed.
     */
    public static String getAppName(String pkgName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkgName;
        }
    }

    /**
     * The app icon as an android.resource:// URI string, which is how icons are stored and loaded.
     */
    public static String getAppIconUri(String pkgName, Context context) {
        int icon = 0;
        try {
            icon = context.getPackageManager().getApplicationInfo(pkgName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return iconUri(pkgName, icon);
    }

    private static String iconUri(String pkgName, int icon) {
        return "android.resource://" + pkgName + "/" + icon;
    }

    /**
     * The contact's display name for the number, or "" when no contact has it.
     */
    public static String getContactName(String number, Context context) {
        String name = lookUp(number, context, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name == null ? "" : name;
    }

    public static boolean hasContactPhoto(Context context, String number) {
        return lookUp(number, context, ContactsContract.PhoneLookup.PHOTO_URI) != null;
    }

    public static String getPhotoUri(String number, Context context) {
        return lookUp(number, context, ContactsContract.PhoneLookup.PHOTO_URI);
    }

    /**
     * Reads one column of the first contact that has the number, or null.
     */
    private static String lookUp(String number, Context context, String column) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }
}
