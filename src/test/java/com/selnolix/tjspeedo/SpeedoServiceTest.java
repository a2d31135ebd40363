/*
 * Robolectric tests of SpeedoService: the notification it posts as id 1, the channel it creates,
 * its start bookkeeping and the boot and shutdown receiver. Every test starts from the same usage
 * records, 3 MB mobile and 2 GB Wi-Fi today, with cumulative counters of 1000 bytes each and
 * SpeedoSupport's readings cleared. Rates are the change in the counters between two refreshes.
 */
package com.selnolix.tjspeedo;

import static com.selnolix.tjspeedo.MainActivityTest.MB;
import static com.selnolix.tjspeedo.MainActivityTest.daysBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.os.Looper;

import com.selnolix.tjspeedo.service.BootCompletedReceiver;
import com.selnolix.tjspeedo.service.SpeedoService;
import com.selnolix.tjspeedo.service.SpeedoSupport;

import jvm.Checks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import shadows.ShadowNetworkStatsManager;

@RunWith(RobolectricTestRunner.class)
public class SpeedoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    private ServiceController<SpeedoService> controller;

    @Before
    public void setUp() throws Exception {
        ShadowNetworkStatsManager.publish(app);
        // 2 MB received plus 1 MB sent makes the 3 MB mobile figure, and 2048 MB of Wi-Fi shows as
        // 2 GB.
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_MOBILE, daysBack(0), 2 * MB, MB);
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_WIFI, daysBack(0), 2048 * MB, 0);
        // These readings are static, so they go back to 0, the no-reading value, before every
        // test.
        SpeedoSupport.lastRxBytes = 0;
        SpeedoSupport.lastTxBytes = 0;
        // A nonzero baseline, so the first refresh seeds from it and reports 0 B/s.
        traffic(1000, 1000);
    }

    @After
    public void stopService() throws InterruptedException {
        if (controller != null) {
            controller.destroy();
            if (controller.get().worker != null) {
                // Joining the worker keeps its thread from posting into the next test.
                controller.get().worker.join();
            }
        }
    }

    private static void traffic(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
    }

    private void setting(String key, boolean value) {
        // commit writes before it returns, so the next refresh sees the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /** The service as Robolectric builds it from the intent that booting starts. */
    private SpeedoService bootedService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast, so the receiver's start request is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only create runs, so no worker starts unless a test calls startCommand; otherwise the
        // tests call refreshNotification themselves.
        controller = Robolectric.buildService(SpeedoService.class, shadowOf(app).getNextStartedService()).create();
        return controller.get();
    }

    private Notification shown() {
        return shadowOf(notificationManager).getNotification(1);
    }

    /** Waits up to 5 s for the worker to post the given title. */
    private Notification awaitTitle(String title) throws InterruptedException {
        // 100 polls of 50 ms make the 5 s. The last notification is returned even without a match,
        // so the assertion shows what was posted.
        for (int i = 0; i < 100 && (shown() == null || !title.equals(shown().extras.getString(Notification.EXTRA_TITLE))); i++) {
            Thread.sleep(50);
        }
        return shown();
    }

    @Test
    public void workerKeepsTheRateAndTodaysUsageOnAnOngoingNotification() throws Exception {
        bootedService();
        controller.startCommand(0, 1);
        awaitTitle("Down: 0 B/s  Up: 0 B/s");
        // 3 × 1024 more bytes received and 1024 more sent over one refresh read as 3 KB/s and 1
        // KB/s.
        traffic(1000 + 3 * 1024, 1000 + 1024);
        Notification notification = awaitTitle("Down: 3 KB/s  Up: 1 KB/s");
        assertEquals("Down: 3 KB/s  Up: 1 KB/s", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mobile: 3 MB    Wi-Fi: 2 GB", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Icon.TYPE_BITMAP, notification.getSmallIcon().getType());
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
        assertEquals(app.getString(R.string.channel_id), notification.getChannelId());
    }

    @Test
    public void ratesComeFromTwoReadingsOneRefreshApart() {
        SpeedoService service = bootedService();
        service.refreshNotification();
        assertEquals("Down: 0 B/s  Up: 0 B/s", shown().extras.getString(Notification.EXTRA_TITLE));
        // 1,572,864 more bytes received read as 1.5 MB/s, while 500 bytes sent stay in B/s because
        // they are below 1024.
        traffic(1000 + (int) (3 * MB / 2), 1000 + 500);
        service.refreshNotification();
        assertEquals("Down: 1.5 MB/s  Up: 500 B/s", shown().extras.getString(Notification.EXTRA_TITLE));

        setting("SHOW_UP_DOWN_SPEED", false);
        // With the split turned off, the title shows one combined rate: 2048 + 1024 = 3072 bytes,
        // which is 3 KB/s.
        traffic(1000 + (int) (3 * MB / 2) + 2048, 1000 + 500 + 1024);
        service.refreshNotification();
        assertEquals("Speed: 3 KB/s", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void settingsShapeTheNotification() {
        SpeedoService service = bootedService();
        setting("SHOW_WIFI_DATA", false);
        setting("LOCKSCREEN", false);
        service.refreshNotification();
        assertEquals("Mobile: 3 MB", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.VISIBILITY_SECRET, shown().visibility);

        // circleStyle is static, so finally puts it back even if the refresh throws.
        Checks.circleStyle = false;
        try {
            service.refreshNotification();
        } finally {
            Checks.circleStyle = true;
        }
        // Without the generated icon, the usage text moves into the title and the small icon is
        // the ic_notification resource.
        assertEquals("Mobile: 3 MB", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_notification, shown().getSmallIcon().getResId());

        setting("NOTIFICATION", false);
        // Turning NOTIFICATION off removes the notification rather than leaving the last one
        // posted.
        service.refreshNotification();
        assertNull(shown());
    }

    @Test
    public void createsAQuietChannel() {
        // create alone registers the channel.
        bootedService();
        NotificationChannel channel = notificationManager.getNotificationChannel(app.getString(R.string.channel_id));
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals(app.getString(R.string.channel_name), channel.getName());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
        assertFalse(channel.shouldShowLights());
        assertFalse(channel.canShowBadge());
    }

    @Test
    public void recordsTodayDateOnceAndSpawnsOneWorker() {
        SharedPreferences todayData = app.getSharedPreferences("todaydata", 0);
        bootedService();
        // With isRunning already true, startCommand records the day but spawns no worker.
        SpeedoService.isRunning = true;
        controller.startCommand(0, 1);
        assertNull(controller.get().worker);
        String first = todayData.getString("today_date", null);
        assertNotNull(first);
        // A second start leaves an already stored value unchanged.
        todayData.edit().putString("today_date", "Jan 01, 2020").commit();
        controller.startCommand(0, 2);
        assertEquals("Jan 01, 2020", todayData.getString("today_date", null));
    }

    @Test
    public void aNetworkChangeSeedsTheReadingsAgain() {
        SpeedoService service = bootedService();
        service.refreshNotification();
        traffic(1000 + (int) (5 * MB), 1000);
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            // Every registered callback is told a network appeared. The 5 MB jump since the last
            // refresh then reads as 0 B/s, not as traffic.
            callback.onAvailable(null);
        }
        service.refreshNotification();
        assertEquals("Down: 0 B/s  Up: 0 B/s", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootStartsTheServiceAndShutdownStopsIt() {
        ComponentName speedo = new ComponentName(app, SpeedoService.class);
        // Both the standard boot action and the receiver's QUICKBOOT_POWERON start the service.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, BootCompletedReceiver.QUICKBOOT_POWERON}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(speedo, shadowOf(app).getNextStartedService().getComponent());
        }
        // Both shutdown actions stop it again.
        for (String action : new String[] {Intent.ACTION_SHUTDOWN, BootCompletedReceiver.QUICKBOOT_POWEROFF}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(speedo, shadowOf(app).getNextStoppedService().getComponent());
        }
    }
}
