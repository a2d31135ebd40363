/*
 * Stand-in for what the host lacks: Robolectric 4.18.1 has no NetworkStatsManager service. This
 * shadow keeps the traffic records it is given and answers querySummaryForDevice with their sums.
 */
package shadows;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager {
    /** Each record: network type, time in ms, received bytes, sent bytes. */
    private static final List<long[]> records = new ArrayList<>();

    /** Publishes a NetworkStatsManager with no records as the app's NETWORK_STATS_SERVICE. */
    public static void publish(Application app) throws ClassNotFoundException {
        records.clear();
        NetworkStatsManager manager = ReflectionHelpers.callConstructor(NetworkStatsManager.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(Class.forName("android.net.INetworkStatsService"), null));
        ((ShadowApplication) Shadow.extract(app)).setSystemService(Context.NETWORK_STATS_SERVICE, manager);
    }

    public static void record(int networkType, long time, long rxBytes, long txBytes) {
        records.add(new long[] {networkType, time, rxBytes, txBytes});
    }

    /** Sums the records of that type whose time lies from start to end. */
    @Implementation
    protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long start, long end) {
        // The subscriberId argument is ignored in this stub, so records of every subscriber are
        // summed together, unlike Android, whose querySummaryForDevice uses it to select the
        // mobile subscriber's traffic.
        long rx = 0;
        long tx = 0;
        for (long[] r : records) {
            if (r[0] == networkType && r[1] >= start && r[1] <= end) {
                rx += r[2];
                tx += r[3];
            }
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mRxBytes", rx);
        ReflectionHelpers.setField(bucket, "mTxBytes", tx);
        ReflectionHelpers.setField(bucket, "mBeginTimeStamp", start);
        ReflectionHelpers.setField(bucket, "mEndTimeStamp", end);
        return bucket;
    }
}
