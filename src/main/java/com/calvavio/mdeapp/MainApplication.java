/*
 * Starts BSYSdk once per process, with the application context, before any activity is created.
 */
package com.calvavio.mdeapp;

import android.app.Application;

import com.zenrira.warrior.core.BSYSdk;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BSYSdk.init(new BSYSdk.BSYSdkConfig(getApplicationContext()));
    }
}
