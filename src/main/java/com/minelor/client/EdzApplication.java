/*
 * Starts EdzService with no extras once, when the application process is created and before any
 * activity runs.
 */
package com.minelor.client;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.minelor.push.EdzService;

public class EdzApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
        Log.d("app", "onCreate()");

        Intent intent = new Intent(this, EdzService.class);
        startService(intent);
    }

}
