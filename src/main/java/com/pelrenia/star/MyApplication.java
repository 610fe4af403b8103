/*
 * Sets up Utils with the application context when the process starts, before any activity runs.
 */
package com.pelrenia.star;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
