package network;

import android.net.ConnectivityManager;
import android.net.Network;

import com.google.android.gms.internal.ads.zq0;

/**
 * Clears the stored traffic readings when a network comes or goes, so that the next refresh seeds
 * them again instead of counting the jump as traffic.
 */
public class TrafficNetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        clearReadings();
    }

    @Override
    public void onLost(Network network) {
        clearReadings();
    }

    private static void clearReadings() {
        zq0.m = 0;
        zq0.n = 0;
    }
}
