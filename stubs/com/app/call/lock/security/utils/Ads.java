package com.app.call.lock.security.utils;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad calls, which the ad SDK served: no ad is ever available, so a banner
 * request reports onError and the app hides its ad bar, and an interstitial shows nothing.
 */
public class Ads {

    public interface OnAdsListener {
        void onError();

        void onAdLoaded();

        void onAdOpened();
    }

    /**
     * Banner into the container.
     */
    public static void b(Activity activity, ViewGroup container, OnAdsListener listener) {
        listener.onError();
    }

    /**
     * Full-screen ad.
     */
    public static void f(Activity activity) {
    }
}
