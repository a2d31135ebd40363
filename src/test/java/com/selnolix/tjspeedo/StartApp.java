/*
 * Runs the whole app once on Robolectric and prints what it shows. It reads usage records from a
 * text file, grants usage access, starts the launcher activity and runs the service that activity
 * starts until its notification carries a rate. It prints the month totals, every list row and the
 * notification's title and text, and draws the screen to target/screen.png.
 */
package com.selnolix.tjspeedo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnolix.tjspeedo.service.SpeedoService;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTrafficStats;

import shadows.ShadowNetworkStatsManager;

/**
 * The app's start, with Robolectric as its host: mvn -q test -Dtest=StartApp [-Dusage=FILE].
 * FILE holds lines "days-back mobile-bytes wifi-bytes" and one "speed down-bytes/s up-bytes/s".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNetworkStatsManager.publish(app);
        int down = 0;
        int up = 0;
        // The path comes from the usage system property, relative to the working directory, and
        // defaults to stubs/usage.txt.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("usage", "stubs/usage.txt")))) {
            // A blank line splits into one empty field and is skipped, as is any other line
            // without three fields. Bad numbers throw and end the run.
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("speed")) {
                down = Integer.parseInt(fields[1]);
                up = Integer.parseInt(fields[2]);
            } else if (fields.length == 3) {
                long day = MainActivityTest.daysBack(Integer.parseInt(fields[0]));
                ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_MOBILE, day, Long.parseLong(fields[1]), 0);
                ShadowNetworkStatsManager.record(ConnectivityManager.TYPE_WIFI, day, Long.parseLong(fields[2]), 0);
            }
        }
        // A nonzero start, because 0 means no reading.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        // With access granted, no dialog appears and the list loads at launch.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The next started service is the one the activity started, and startCommand begins its
        // refresh loop.
        ServiceController<SpeedoService> service = Robolectric.buildService(SpeedoService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Waits up to 5 s for the first notification, the one that seeds the readings.
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(1) == null; i++) {
            Thread.sleep(50);
        }
        // The counters jump by the speed figures, and the 1.5 s sleep leaves time for a refresh
        // that turns the jump into the shown rate.
        ShadowTrafficStats.setTotalRxBytes(1000 + down);
        ShadowTrafficStats.setTotalTxBytes(1000 + up);
        Thread.sleep(1500);
        Notification notification = shadowOf(notifications).getNotification(1);
        service.destroy();

        for (int id : new int[] {R.id.thisMonthMobile, R.id.thisMonthWifi, R.id.thisMonthTotal}) {
            System.out.println(app.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
        RecyclerView list = activity.findViewById(R.id.data_usage);
        // The raw cast lets createViewHolder and bindViewHolder take a plain ViewHolder. Every row
        // is bound off-screen, because the RecyclerView only lays out the rows that fit.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
            rows.bindViewHolder(row, i);
            System.out.printf("%-14s %-10s %s%n", text(row.itemView, R.id.label), text(row.itemView, R.id.mobile),
                    text(row.itemView, R.id.wifi));
        }
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " | " + notification.extras.getString(Notification.EXTRA_TEXT));

        View screen = activity.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size. PNG is lossless, so the quality of 100 is
        // ignored, and the target directory must already exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
