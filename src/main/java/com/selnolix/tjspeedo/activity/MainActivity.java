/*
 * Shows the device's mobile and Wi-Fi data usage for each of the last 30 days, plus this month's
 * totals, and starts the background speed service. onCreate and onResume both check usage access
 * through hasUsageStatsPermission. When access is granted, they call buildDailyUsage, which
 * queries NetworkStatsManager one day at a time, fills dataItems and leaves the month sums in
 * mobileTotalMb and wifiTotalMb. They then attach a fresh UsageAdapter and write the three month
 * totals as MB or GB. Without usage access, a dialog that cannot be cancelled is shown instead and
 * the list gets no adapter. networkStatsManager must be fetched before buildDailyUsage runs.
 */
package com.selnolix.tjspeedo.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.selnolix.tjspeedo.R;
import com.selnolix.tjspeedo.service.SpeedoService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import model.DataUsageItem;

import ui.DismissDialogListener;
import ui.UsageAdapter;

public class MainActivity extends BaseActivity {
    /**
     * Passed as both the enter and the exit animation to overridePendingTransition; a resource ID
     * of 0 means no transition animation.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Null until onCreate fetches it; buildDailyUsage calls through it, so that method must not
     * run earlier.
     */
    public NetworkStatsManager networkStatsManager = null;
    public RecyclerView recyclerView;
    /**
     * Rebuilt by buildDailyUsage on every onCreate and onResume that has usage access; stays null
     * otherwise.
     */
    public ArrayList<DataUsageItem> dataItems;
    /**
     * Written by buildDailyUsage, which resets both to zero at the start of each build and then
     * adds only days of the current month.
     */
    public Double mobileTotalMb = 0.0, wifiTotalMb = 0.0;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * At most two fraction digits and no trailing zeros, so 1536 MB shown as GB gives "1.5".
     */
    public final DecimalFormat sizeFormat = new DecimalFormat("#.##");

    /**
     * Returns 32 items: one per day, newest first, then a 7-day and a 30-day summary row.
     * mobileTotalMb and wifiTotalMb are set to the sums of the days in today's month.
     */
    public final ArrayList<DataUsageItem> buildDailyUsage() {
        mobileTotalMb = 0.0;
        wifiTotalMb = 0.0;
        ArrayList<DataUsageItem> items = new ArrayList<>();
        double mobile7Mb = 0.0, wifi7Mb = 0.0, mobile30Mb = 0.0, wifi30Mb = 0.0;
        long start, end;
        NetworkStats.Bucket bucket;
        for (int i = 1; i <= 30; i++) {
            // A new Calendar on each pass starts from the current instant, so the offset below is
            // always relative to now, not to the previous pass's day.
            final Calendar calendar = Calendar.getInstance(Locale.getDefault());
            final DataUsageItem item = new DataUsageItem();
            // Read before the day shift, so it is today's month; it is compared after the shift to
            // decide whether day i counts toward the month totals.
            final int currentMonth = calendar.get(Calendar.MONTH);
            // For i = 1 this adds 0 days (today); for i = 30 it goes back 29 days.
            calendar.add(Calendar.DATE, 1 - i);

            // go back i - 1 days and take the start and end of that day
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            start = calendar.getTimeInMillis();
            // The end bound is set on the same calendar, so it is 23:59:59.999 of the same date,
            // and the label below also formats that date.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            end = calendar.getTimeInMillis();

            // a failed query leaves -1 bytes
            long mobileBytes = -1L;
            long wifiBytes = -1L;
            try {
                bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE,
                        null, start, end);
                // Usage is sent plus received bytes for the whole device on that network type.
                mobileBytes = bucket.getTxBytes() + bucket.getRxBytes();
            } catch (RemoteException e) {
            }
            // Bytes become MB by dividing by 1024 * 1024; for example, 5,242,880 bytes become 5.0.
            item.mobileMb = mobileBytes / (1024.0 * 1024.0);

            try {
                bucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI,
                        null, start, end);
                wifiBytes = bucket.getTxBytes() + bucket.getRxBytes();
            } catch (RemoteException e) {
            }
            item.wifiMb = wifiBytes / (1024.0 * 1024.0);
            // The first two rows get fixed labels; the others show the date as dd/MM/yyyy.
            if (i == 1) {
                item.label = getString(R.string.today);
            } else if (i == 2) {
                item.label = getString(R.string.yesterday);
            } else {
                item.label = dateFormat.format(calendar.getTime());
            }
            // When today is the 3rd of a month, i = 1 to 3 pass this check and i = 4, the last day
            // of the previous month, does not; month totals only include days inside the 30-day
            // window.
            if (calendar.get(Calendar.MONTH) == currentMonth) {
                mobileTotalMb += item.mobileMb;
                wifiTotalMb += item.wifiMb;
            }
            // Today plus the six days before it.
            if (i <= 7) {
                mobile7Mb += item.mobileMb;
                wifi7Mb += item.wifiMb;
            }
            // add to 30 day total
            mobile30Mb += item.mobileMb;
            wifi30Mb += item.wifiMb;
            items.add(item);
        }
        // The two summary rows follow the 30 day rows; the day count is the format argument of the
        // last_days string.
        items.add(new DataUsageItem(getString(R.string.last_days, 7), mobile7Mb, wifi7Mb));
        items.add(new DataUsageItem(getString(R.string.last_days, 30), mobile30Mb, wifi30Mb));
        return items;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android 13, posting notifications needs a runtime permission. The request is
        // asynchronous, with request code 0, and the rest of onCreate runs without waiting for the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},0);
        }
        setContentView(R.layout.activity_main);
        overridePendingTransition(DEFAULT_VALUE, DEFAULT_VALUE);

        // Must come before buildDailyUsage below, which queries through it.
        networkStatsManager = this.getSystemService(NetworkStatsManager.class);

        // The dialog cannot be closed by back or by a touch outside; its one wired control is
        // txt_grant with a DismissDialogListener.
        if (!hasUsageStatsPermission()) {
            final Dialog usageAccessDialog = new Dialog(this);
            usageAccessDialog.setContentView(R.layout.permisson_dialog);
            if (usageAccessDialog.getWindow() != null) {
                usageAccessDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT)
                );
            }

            usageAccessDialog.setCancelable(false);
            usageAccessDialog.setCanceledOnTouchOutside(false);
            usageAccessDialog.findViewById(R.id.txt_grant)
                    .setOnClickListener(new DismissDialogListener(this, usageAccessDialog));
            usageAccessDialog.show();
        }

        recyclerView = findViewById(R.id.data_usage);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        // Checked again rather than using an else, because showing the dialog does not block.
        // Without access, no adapter is set here, and onResume retries each time the activity
        // returns to the foreground.
        if (hasUsageStatsPermission()) {
            dataItems = buildDailyUsage();
            final UsageAdapter adapter = new UsageAdapter(this);
            recyclerView.setAdapter(adapter);
            // Sum of the two month totals, formatted with the same MB/GB rule.
            double totalUsage = mobileTotalMb + wifiTotalMb;
            // Values under 1024 MB are shown in MB; larger ones are divided by 1024 and shown in
            // GB, so 1536 MB gives "1.5" with the gigabyte string.
            if (mobileTotalMb < 1024) {
                ((TextView) findViewById(R.id.thisMonthMobile)).setText(
                        getString(R.string.megabyte_text,
                                sizeFormat.format(mobileTotalMb))
                );
            } else {
                ((TextView) findViewById(R.id.thisMonthMobile)).setText(
                        getString(
                                R.string.gigabyte_text,
                                sizeFormat.format(mobileTotalMb/1024)
                        )
                );
            }
            if (wifiTotalMb < 1024) {
                ((TextView) findViewById(R.id.thisMonthWifi)).setText(
                        getString(R.string.megabyte_text,
                                sizeFormat.format(wifiTotalMb))
                );
            } else {
                ((TextView) findViewById(R.id.thisMonthWifi)).setText(
                        getString(
                                R.string.gigabyte_text,
                                sizeFormat.format(wifiTotalMb/1024)
                        )
                );
            }
            if (totalUsage < 1024) {
                ((TextView) findViewById(R.id.thisMonthTotal)).setText(
                        getString(R.string.megabyte_text,
                                sizeFormat.format(totalUsage))
                );
            } else {
                ((TextView) findViewById(R.id.thisMonthTotal)).setText(
                        getString(
                                R.string.gigabyte_text,
                                sizeFormat.format(totalUsage/1024)
                        )
                );
            }
        }

        // Started on every onCreate: from Android 8 through startForegroundService, otherwise with
        // a plain startService. Repeat starts reach the service's onStartCommand, whose isRunning
        // check keeps a single worker.
        Intent intent = new Intent(this, SpeedoService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, intent);
        } else {
            this.startService(intent);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        Log.d("debug","onOptionsItemSelected");
        startActivity(new Intent(this, AboutActivity.class));
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (hasUsageStatsPermission()) {
            dataItems = buildDailyUsage();
            final UsageAdapter adapter = new UsageAdapter(this);
            recyclerView.setAdapter(adapter);
            double totalUsage = mobileTotalMb + wifiTotalMb;
            if (mobileTotalMb < 1024) {
                ((TextView) findViewById(R.id.thisMonthMobile)).setText(
                        getString(R.string.megabyte_text,
                                sizeFormat.format(mobileTotalMb))
                );
            } else {
                ((TextView) findViewById(R.id.thisMonthMobile)).setText(
                        getString(
                                R.string.gigabyte_text,
                                sizeFormat.format(mobileTotalMb/1024)
                        )
                );
            }
            if (wifiTotalMb < 1024) {
                ((TextView) findViewById(R.id.thisMonthWifi)).setText(
                        getString(R.string.megabyte_text,
                                sizeFormat.format(wifiTotalMb))
                );
            } else {
                ((TextView) findViewById(R.id.thisMonthWifi)).setText(
                        getString(
                                R.string.gigabyte_text,
                                sizeFormat.format(wifiTotalMb/1024)
                        )
                );
            }
            if (totalUsage < 1024) {
                ((TextView) findViewById(R.id.thisMonthTotal)).setText(
                        getString(R.string.megabyte_text,
                                sizeFormat.format(totalUsage))
                );
            } else {
                ((TextView) findViewById(R.id.thisMonthTotal)).setText(
                        getString(
                                R.string.gigabyte_text,
                                sizeFormat.format(totalUsage/1024)
                        )
                );
            }
        }
    }

    /**
     * Only MODE_ALLOWED counts as granted; any other mode, including the default mode, yields
     * false. checkOpNoThrow reports a mode instead of throwing.
     */
    public final boolean hasUsageStatsPermission() {
        AppOpsManager appOps = getSystemService(AppOpsManager.class);
        final int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getApplicationContext().getPackageName()
        );
        return (mode == AppOpsManager.MODE_ALLOWED);
    }
}
