package com.zer.android.newsdk;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the ad SDK, which is not rebuilt here: it accepts the calls the app makes and
 * serves nothing.
 */
public class ZAndroidSDK {

    public static void initApplication(Application application, String packageName) {
    }

    public static void init(Activity activity) {
    }
}
