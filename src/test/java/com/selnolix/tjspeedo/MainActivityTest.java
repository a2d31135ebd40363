/*
 * Robolectric tests of the main screen, each starting it through the manifest's launch intent.
 * Usage records go into ShadowNetworkStatsManager by network type, day start and two byte counts.
 * The tests check the day list, the month totals, the usage-access dialog, the notification
 * permission request, the menu and the Up button. MB and daysBack are also used by
 * SpeedoServiceTest and StartApp.
 */
package com.selnolix.tjspeedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.selnolix.tjspeedo.activity.AboutActivity;
import com.selnolix.tjspeedo.activity.MainActivity;
import com.selnolix.tjspeedo.service.SpeedoService;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shadows.ShadowNetworkStatsManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * 1,048,576 bytes, held as a long, so products such as 1024 * MB are computed as long.
     */
    static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void publishNetworkStats() throws Exception {
        // Runs before every test, so it comes ahead of each test's record calls and launch.
        ShadowNetworkStatsManager.publish(app);
    }

    /** The start of the day that many days back, local time. */
    static long daysBack(int days) {
        Calendar calendar = Calendar.getInstance();
        // The day is moved back first and the time cleared after. Calendar carries the move across
        // month and year ends, so daysBack(1) at 15:30 gives yesterday at 00:00:00.000, in
        // milliseconds since the epoch.
        calendar.add(Calendar.DATE, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Starts the launcher activity that the manifest names, as the launcher does. */
    private ActivityController<MainActivity> launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here first if the manifest's launcher stops being MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app-op for this uid and package; MODE_IGNORED means access is not
        // granted.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void launcherStartsUnderTheAppAndItsTheme() throws Exception {
        MainActivity activity = launch().get();
        assertTrue(activity.getApplication() instanceof SpeedoApplication);
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // Launching the activity also starts SpeedoService, which shows up as the next started
        // service.
        assertEquals(SpeedoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listsThirtyDaysNewestFirstThenSevenAndThirtyDayRows() throws Exception {
        // The two byte counts of a record are summed, so today's Wi-Fi record of MB and MB becomes
        // 2.0.
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_MOBILE, daysBack(0), MB, 0);
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_WIFI, daysBack(0), MB, MB);
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_MOBILE, daysBack(1), 2 * MB, MB);
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_WIFI, daysBack(10), 5 * MB, 0);
        // Thirty days back lies outside the list and both totals, as the 30-day mobile total of
        // 4.0 shows.
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_MOBILE, daysBack(30), 100 * MB, 0);
        MainActivity activity = launch().get();

        // 32 rows: 30 days from today back to 29 days ago, then the 7-day and 30-day totals.
        assertEquals(32, activity.dataItems.size());
        assertEquals("Today", activity.dataItems.get(0).label);
        assertEquals("Yesterday", activity.dataItems.get(1).label);
        assertEquals(activity.dateFormat.format(daysBack(2)), activity.dataItems.get(2).label);
        assertEquals(activity.dateFormat.format(daysBack(29)), activity.dataItems.get(29).label);
        assertEquals(1.0, activity.dataItems.get(0).mobileMb, 1e-9);
        assertEquals(2.0, activity.dataItems.get(0).wifiMb, 1e-9);
        assertEquals(3.0, activity.dataItems.get(1).mobileMb, 1e-9);
        assertEquals(5.0, activity.dataItems.get(10).wifiMb, 1e-9);
        assertEquals("Last 7 days", activity.dataItems.get(30).label);
        // The 7-day mobile total of 4.0 is today's 1 plus yesterday's 3. Its Wi-Fi of 2.0 leaves
        // out day 10, which the 30-day Wi-Fi of 7.0 includes.
        assertEquals(4.0, activity.dataItems.get(30).mobileMb, 1e-9);
        assertEquals(2.0, activity.dataItems.get(30).wifiMb, 1e-9);
        assertEquals("Last 30 days", activity.dataItems.get(31).label);
        assertEquals(4.0, activity.dataItems.get(31).mobileMb, 1e-9);
        assertEquals(7.0, activity.dataItems.get(31).wifiMb, 1e-9);

        RecyclerView list = activity.findViewById(R.id.data_usage);
        assertEquals(32, list.getAdapter().getItemCount());
        // getChildAt(0) is the first laid-out row, so this checks the adapter's binding and not
        // just the data.
        TextView firstRow = list.getChildAt(0).findViewById(R.id.label);
        assertEquals("Today", firstRow.getText().toString());
        assertEquals("2 MB", ((TextView) list.getChildAt(0).findViewById(R.id.wifi)).getText().toString());
    }

    @Test
    public void monthTotalsShowInGigabytesFrom1024Megabytes() throws Exception {
        // Mobile is 1024 + 512 = 1536 MB and shows as 1.5 GB. Wi-Fi is 1000 + 23 = 1023 MB and
        // stays in MB. The total of 2559 MB is 2.499 GB and shows rounded to 2.5.
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_MOBILE, daysBack(0), 1024 * MB, 512 * MB);
        ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_WIFI, daysBack(0), 1000 * MB, 23 * MB);
        MainActivity activity = launch().get();

        assertEquals("1.5 GB", ((TextView) activity.findViewById(R.id.thisMonthMobile)).getText().toString());
        assertEquals("1023 MB", ((TextView) activity.findViewById(R.id.thisMonthWifi)).getText().toString());
        assertEquals("2.5 GB", ((TextView) activity.findViewById(R.id.thisMonthTotal)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.data_usage);
        assertEquals("1.5 GB", ((TextView) list.getChildAt(0).findViewById(R.id.mobile)).getText().toString());
    }

    @Test
    public void withoutUsageAccessTheDialogsGrantOpensSettingsAndResumeShowsData() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Without usage access, the launch shows a dialog and leaves dataItems null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(activity.dataItems);

        dialog.findViewById(R.id.txt_grant).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Once access is granted, pausing and resuming loads all 32 rows without a new launch.
        controller.pause().resume();
        assertEquals(32, activity.dataItems.size());
    }

    @Test
    public void asksForNotificationsOnlyWhileNotGranted() throws Exception {
        MainActivity activity = launch().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A second launch after the grant records no permission request on its own shadow.
        assertNull(shadowOf(launch().get()).getLastRequestedPermission());
    }

    @Test
    public void menuOpensTheAboutScreen() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The About screen's parent intent names MainActivity, which is where Up leads.
        assertEquals(MainActivity.class.getName(), about.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void upActsAsBack() throws Exception {
        MainActivity activity = launch().get();
        ActionBar actionBar = activity.getSupportActionBar();
        // The Up arrow's display bit is set, and clicking home finishes the activity as back
        // would.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
