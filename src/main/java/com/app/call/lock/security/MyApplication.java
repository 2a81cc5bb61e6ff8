/*
 * Runs once when the app process starts: it sets up the database manager and then initializes the
 * bundled SDK with this app's package name.
 */
package com.app.call.lock.security;

import android.app.Application;

import com.app.call.lock.security.database.DBManager;
import com.zer.android.newsdk.ZAndroidSDK;

public class MyApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    DBManager.init(getApplicationContext());
    ZAndroidSDK.initApplication(this, getApplicationContext().getPackageName());
  }
}
