/*
 * Wraps the default SharedPreferences with static setter and getter pairs, each bound to one key
 * constant. Setters use apply, which updates the in-memory store at once and writes to disk in the
 * background, so a getter called right after sees the new value. Getters supply their own defaults
 * when a key is absent.
 */
package com.app.call.lock.security.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {


    /**
     * Read at boot by MyReceiver to decide whether MyService is started again.
     */
    private static final String SERVICE_STATE = "SERVICE_STATE";
    private static final String HAS_PROTECT_APP = "HAS_PROTECT_APP";
    private static final String HAS_PROTECT_CALL = "HAS_PROTECT_CALL";
    private static final String PIN_CODE="PIN_CODE";
    private static final String PATTERN_CODE="PATTERN_CODE";
    private static final String TYPE_CODE="TYPE_CODE";
    private static final String SHOW_RATE="SHOW_RATE";
    private static final String PROTECT_ALL_CALL="PROTECT_ALL_CALL";
    private static final String AUTO_ANSWER="AUTO_ANSWER";

    public static void setServiceState(boolean b, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(SERVICE_STATE,b).apply();
    }

    public static boolean getServiceState(Context context){
        // Defaults to false, so after a fresh install nothing is started at boot until this is set
        // to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SERVICE_STATE, false);
    }

    public static void setShowRate(boolean b, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(SHOW_RATE,b).apply();
    }

    public static boolean isShowRate(Context context){
        // The only boolean here that defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RATE, true);
    }

    public static void setProtectApp(boolean b, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(HAS_PROTECT_APP,b).apply();
    }

    public static boolean isProtectApp(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_PROTECT_APP, false);
    }

    public static void setProtectCall(boolean b, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(HAS_PROTECT_CALL,b).apply();
    }

    public static boolean isProtectCall(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_PROTECT_CALL, false);
    }

    /**
     * Stores the value as given, with no checks or changes; passing null removes the key, and
     * getPinCode then returns its empty default.
     */
    public static void setPinCode(String PIN,Context mContext)
    {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PIN_CODE,PIN).apply();
    }

    public static String getPinCode(Context mContext)
    {
        return  PreferenceManager.getDefaultSharedPreferences(mContext).getString(PIN_CODE, "");

    }
    /**
     * Same storage rules as setPinCode but under its own key, so a PIN and a pattern can both be
     * kept at once.
     */
    public static void setPattern(String pattern,Context mContext)
    {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PATTERN_CODE,pattern).apply();
    }

    public static String getPattern(Context mContext)
    {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PATTERN_CODE, "");

    }
    /**
     * Only the int is stored; callers decide what each value means.
     */
    public static void setTypeCode(int type,Context mContext)
    {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt(TYPE_CODE,type).apply();
    }

    public static int getTypeCode(Context mContext)
    {
        // Returns 0 when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(TYPE_CODE, 0);

    }

    public static void setProtectAllCall(boolean b, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(PROTECT_ALL_CALL,b).apply();
    }

    public static boolean isProtectAllCall(Context context){
        // Defaults to false, like the other protection switches.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PROTECT_ALL_CALL, false);
    }

    public static void setAutoAnswer(boolean b, Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean(AUTO_ANSWER,b).apply();
    }

    public static boolean isAutoAnswer(Context context){
        // Defaults to false when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTO_ANSWER, false);
    }



}
