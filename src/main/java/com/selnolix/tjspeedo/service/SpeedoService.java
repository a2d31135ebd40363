/*
 * Runs in the background to show live network speed and today's data usage in an ongoing
 * notification. onCreate registers a network callback and, on Android 8 and later, the
 * notification channel. onStartCommand records a first-run date and starts one worker thread
 * guarded by the static isRunning flag; onDestroy clears that flag and unregisters the callback.
 * refreshNotification compares total traffic counters with the previous sample held in
 * SpeedoSupport, and queries today's mobile and Wi-Fi totals when usage access is granted. It then
 * formats both and posts or removes the foreground notification.
 */
package com.selnolix.tjspeedo.service;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import channels.ChannelSetup;

import com.selnolix.tjspeedo.R;
import com.selnolix.tjspeedo.activity.MainActivity;

import enums.Ordinals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jvm.Checks;

import network.TrafficNetworkCallback;

import tasks.ServiceWorkerRunnable;

public class SpeedoService extends Service {
    public NotificationManager notificationManager = null;
    public NetworkStatsManager networkStatsManager = null;
    /**
     * Static, so it outlives a service instance. onStartCommand sets it when the worker starts and
     * onDestroy clears it, so repeated start commands reuse the running worker.
     */
    public static boolean isRunning = false;
    /**
     * Runs a ServiceWorkerRunnable on a thread named showNotification; created once per isRunning
     * cycle.
     */
    public Thread worker;
    /**
     * Kept so onDestroy can unregister the same instance; stays null when no ConnectivityManager
     * was available.
     */
    public TrafficNetworkCallback networkCallback;

    public SpeedoService() {
    }

    /**
     * Set to 1, 2 or 3 from the Checks style flags, with circleStyle taking precedence. Only 3 is
     * tested later, where it selects the static drawable icon; 1 and 2 both use the generated
     * speed icon.
     */
    public int iconType;

    public final void refreshNotification() {
        iconType = Checks.circleStyle ? 1 : (
                Checks.cardStyle ? 2 :
                        3
        );

        // A zero counter means there is no earlier sample, so the first call seeds it with the
        // current total and reports 0 bytes down and up.
        if (SpeedoSupport.lastRxBytes == 0) {
            SpeedoSupport.lastRxBytes = TrafficStats.getTotalRxBytes();
        }
        if (SpeedoSupport.lastTxBytes == 0) {
            SpeedoSupport.lastTxBytes = TrafficStats.getTotalTxBytes();
        }
        long totalRx = TrafficStats.getTotalRxBytes();
        // down and up are the bytes moved since the previous call; for example, a counter going
        // from 10,000 to 12,048 gives 2,048.
        long down = totalRx - SpeedoSupport.lastRxBytes;
        long totalTx = TrafficStats.getTotalTxBytes();
        long up = totalTx - SpeedoSupport.lastTxBytes;
        // Stored before formatting so that the next call measures from this sample.
        SpeedoSupport.lastRxBytes = totalRx;
        SpeedoSupport.lastTxBytes = totalTx;
        long total = down + up;
        String title, text;

        // The flags are read on every call, so a changed setting takes effect at the next refresh.
        boolean notificationVisible = SpeedoSupport.isEnabled(getApplicationContext(), "NOTIFICATION");
        boolean lockscreenVisible = SpeedoSupport.isEnabled(getApplicationContext(), "LOCKSCREEN");
        boolean showWifiData = SpeedoSupport.isEnabled(getApplicationContext(), "SHOW_WIFI_DATA");

        long wifiUsage = 0;
        long mobileUsage = 0;

        boolean hasPermission = false;

        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getApplicationContext().getPackageName());
        // Only MODE_ALLOWED enables the usage queries below.
        hasPermission = (mode == AppOpsManager.MODE_ALLOWED);

        // today's usage if permitted, -1 for a failed query, 0 without the permission
        if (hasPermission) {
            // The query window runs from today's local midnight up to now.
            final Calendar calendar = Calendar.getInstance(Locale.getDefault());
            final long end = System.currentTimeMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final long start = calendar.getTimeInMillis();

            wifiUsage = -1;
            mobileUsage = -1;
            NetworkStats.Bucket bucket;
            try {
                bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE,
                        null, start, end);
                mobileUsage = bucket.getTxBytes() + bucket.getRxBytes();
            } catch (RemoteException e) {

            }

            try {
                bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI,
                        null, start, end);
                wifiUsage = bucket.getTxBytes() + bucket.getRxBytes();
            } catch (RemoteException e) {

            }
        }

        final NumberFormat decimalFormat = new DecimalFormat("#.##");
        // Bytes become MB; for example, 3,145,728 bytes become 3.0 MB.
        final double wifiUsageMb = wifiUsage / (1024.0 * 1024.0);
        final double mobileUsageMb = mobileUsage / (1024.0 * 1024.0);

        // Under 1024 MB the usage is shown in MB, otherwise in GB; 2048 MB becomes "2" GB because
        // #.## drops trailing zeros.
        text = mobileUsageMb < 1024 ? getString(R.string.mobile_text) + " " + decimalFormat.format(mobileUsageMb) + " " + getString(R.string.mb)
                : getString(R.string.mobile_text) + " " + decimalFormat.format(mobileUsageMb / 1024) + " " + getString(R.string.gb);

        // Wi-Fi usage is appended after four spaces only when SHOW_WIFI_DATA is on.
        if (showWifiData) {
            text += "    " + (wifiUsageMb < 1024 ? getString(R.string.wifi_text) + " " + decimalFormat.format(wifiUsageMb) + " " + getString(R.string.mb)
                    : getString(R.string.wifi_text) + " " + decimalFormat.format(wifiUsageMb / 1024) + " " + getString(R.string.gb)
            );
        }

        String velocityText;
        String velocityUnit = "";

        // With SHOW_UP_DOWN_SPEED on, the title carries separate download and upload rates;
        // otherwise it carries one combined rate of down plus up.
        if (SpeedoSupport.isEnabled(getApplicationContext(), "SHOW_UP_DOWN_SPEED")) {
            String downloadRate;
            double v = down;
            // Three ranges: under 1024, whole bytes; under 1024 * 1024, whole kilobytes by long
            // division; otherwise megabytes with up to two decimals. For example, 1,536 gives "1"
            // and 1,572,864 gives "1.5".
            if (down < 1024) {
                velocityText = String.valueOf(down);
                velocityUnit = getString(R.string.bps);
                downloadRate = getString(R.string.download_text) + " " + velocityText + " " + velocityUnit;
            } else if (v < (1024 * 1024)) {
                velocityText = String.valueOf(down / 1024);
                velocityUnit = getString(R.string.kbps);
                downloadRate = getString(R.string.download_text) + " " + velocityText + " " + velocityUnit;
            } else {
                velocityText = decimalFormat.format((v / (1024 * 1024)));
                velocityUnit = getString(R.string.mbps);
                downloadRate = getString(R.string.download_text) + " " + velocityText + " " + velocityUnit;
            }

            String uploadRate;
            v = up;
            if (up < 1024) {
                velocityText = String.valueOf(up);
                velocityUnit = getString(R.string.bps);
                uploadRate = getString(R.string.upload_text) + " " + velocityText + " " + velocityUnit;
            } else if (v < (1024 * 1024)) {
                velocityText = String.valueOf(up / 1024);
                velocityUnit = getString(R.string.kbps);
                uploadRate = getString(R.string.upload_text) + " " + velocityText + " " + velocityUnit;
            } else {
                velocityText = decimalFormat.format((v / (1024 * 1024)));
                velocityUnit = getString(R.string.mbps);
                uploadRate = getString(R.string.upload_text) + " " + velocityText + " " + velocityUnit;
            }

            title = downloadRate + "  " + uploadRate;
        } else {
            double v = total;
            if (total < 1024) {
                velocityText = String.valueOf(total);
                velocityUnit = getString(R.string.bps);
                title = getString(R.string.speed_text) + " " + velocityText + " " + velocityUnit;
            } else if (v < (1024 * 1024)) {
                velocityText = String.valueOf(total / 1024);
                velocityUnit = getString(R.string.kbps);
                title = getString(R.string.speed_text) + " " + velocityText + " " + velocityUnit;
            } else {
                velocityText = decimalFormat.format(v / (1024 * 1024));
                velocityUnit = getString(R.string.mbps);
                title = getString(R.string.speed_text) + " " + velocityText + " " + velocityUnit;
            }
        }

        // Recomputed from total whatever the branch above, so the generated icon always shows the
        // combined rate, even when the title shows separate rates.
        double v = total;
        if (total < 1024) {
            velocityText = String.valueOf(total);
            velocityUnit = getString(R.string.bps);
        } else if (v < (1024 * 1024)) {
            velocityText = String.valueOf(total / 1024);
            velocityUnit = getString(R.string.kbps);
        } else {
            velocityText = decimalFormat.format(v / (1024 * 1024));
            velocityUnit = getString(R.string.mbps);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        final PendingIntent pi;
        // Tapping the notification opens MainActivity through an immutable PendingIntent with
        // request code 0.
        pi = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
        );
        final Notification notification;
        // A new builder on each call rebuilds the whole notification. On Android 8 and later, the
        // channel id set below must match the channel created in onCreate.
        final Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VISIBILITY_SECRET hides the notification on a secure lock screen when LOCKSCREEN is
            // off.
            notificationBuilder.setVisibility(lockscreenVisible ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_SECRET);
            // iconType 3 puts only the usage text in the title, with the app's static icon. Any
            // other value puts the speed in the title and the usage in the text, with an icon
            // drawn from velocityText and velocityUnit.
            notification = (Ordinals.same(iconType, 3) ?
                    notificationBuilder.setContentTitle(text)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setAutoCancel(false)
                            .setContentIntent(pi)
                            .setOngoing(true)
                            .setShowWhen(false)
                            .setChannelId(getString(R.string.channel_id))
                    :
                    notificationBuilder.setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(SpeedoSupport.createSpeedIcon(getAssets(), velocityText, velocityUnit))
                            .setAutoCancel(false)
                            .setContentIntent(pi)
                            .setOngoing(true)
                            .setShowWhen(false)
                            .setChannelId(getString(R.string.channel_id)))
                    .build();
        } else
            notification=(Ordinals.same(iconType,3)?
                    notificationBuilder.setContentTitle(text)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setAutoCancel(false)
                            .setContentIntent(pi)
                    :
                    notificationBuilder.setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(SpeedoSupport.createSpeedIcon(getAssets(),velocityText,velocityUnit))
                            .setAutoCancel(false)
                            .setContentIntent(pi))
                    .setOngoing(true)
                    .setShowWhen(false)
                    .build();
        // Posting with the same id 1 on each call replaces the previous notification. With
        // NOTIFICATION off, the service leaves the foreground and removes the notification.
        if(notificationVisible) {
            startForeground(1, notification);
        } else {
            stopForeground(true);
        }
    }

    // Binding is not supported.
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Fetched here for refreshNotification, which queries through it.
        networkStatsManager = this.getSystemService(NetworkStatsManager.class);
        notificationManager = this.getSystemService(NotificationManager.class);
        ConnectivityManager connectivityManager = this.getSystemService(ConnectivityManager.class);
        if (connectivityManager != null) {
            networkCallback = new TrafficNetworkCallback();
            // A request with both transports matches networks that have either Wi-Fi or cellular.
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(),
                    networkCallback
            );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; init runs before create, and the channel id must
            // be the same string later passed to setChannelId.
            ChannelSetup.init();
            final NotificationChannel channel = ChannelSetup.create(
                    getString(R.string.channel_id), getString(R.string.channel_name));
            channel.setDescription(getString(R.string.channel_description));
            // Configure the notification channel.
            ChannelSetup.configureLights(channel);
            ChannelSetup.configureLightColor(channel);
            ChannelSetup.configureVibration(channel);
            ChannelSetup.configureSound(channel);
            ChannelSetup.configureBadge(channel);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            } else {
                networkStatsManager = this.getSystemService(NetworkStatsManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final SharedPreferences sharedPref = getSharedPreferences("todaydata", Context.MODE_PRIVATE);
        // today_date is written only when absent, so it keeps the first date the service started
        // on, in the form "MMM dd, yyyy".
        if (!sharedPref.contains("today_date")) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("today_date", new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
            editor.apply();
        }
        // Repeat start commands skip this while isRunning is true, so only one worker thread is
        // started until onDestroy clears the flag.
        if (!isRunning) {
            isRunning = true;
            worker = new Thread(new ServiceWorkerRunnable(this, startId, 1));
            worker.setName("showNotification");
            worker.start();
        }
        // The system does not recreate the service after killing it; it runs again only on a new
        // start request, such as from the boot receiver or MainActivity.
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared so that a later onStartCommand starts a new worker.
        SpeedoService.isRunning = false;
        if (networkCallback != null) {
            // Unregisters the instance registered in onCreate; the null check skips this when no
            // callback was created.
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        }
    }
}
