/*
 * Broadcast receiver that starts SpeedoService on boot, including the quick-boot power-on action,
 * and stops it on shutdown or quick-boot power-off.
 */
package com.selnolix.tjspeedo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class BootCompletedReceiver extends BroadcastReceiver {
    /**
     * Action strings some devices broadcast in place of the standard boot and shutdown actions.
     */
    public static final String QUICKBOOT_POWERON = "android.intent.action.QUICKBOOT_POWERON";
    public static final String QUICKBOOT_POWEROFF = "android.intent.action.QUICKBOOT_POWEROFF";

    /**
     * Starts the service on boot and stops it on shutdown.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || intent.getAction().equals(QUICKBOOT_POWERON)) {
            final Intent service = new Intent(context, SpeedoService.class);
            // From Android 8, starting the service from here goes through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, service);
            } else {
                context.startService(service);
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) || intent.getAction().equals(QUICKBOOT_POWEROFF)) {
            // Actions that match neither pair fall through both branches and are ignored.
            context.stopService(new Intent(context, SpeedoService.class));
        }
    }
}
