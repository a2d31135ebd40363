/*
 * Application subclass whose onCreate only defers to the platform default.
 */
package com.selnolix.tjspeedo;

import android.app.Application;

public class SpeedoApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
