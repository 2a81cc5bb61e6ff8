/*
 * Action strings for the app's internal broadcasts; senders and receivers must match on these
 * exact values.
 */
package com.app.call.lock.security.utils;

public class MyIntent {

    public static final String HAS_INCOMING = "com.has.incoming";
    public static final String HIDE_INCOMING = "com.hide.incoming";
    public static final String PACKAGE_ADDED = "com.package.added";
    public static final String SELECT_ALL_APP = "com.select.all.app";
}
