/*
 * Resets the shared readings in SpeedoSupport to 0, the no-reading value, whenever a network
 * appears or is lost. A counter jump across the change is then seeded, not reported as traffic.
 * The network argument is never read.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

import com.selnolix.tjspeedo.service.SpeedoSupport;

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
        SpeedoSupport.lastRxBytes = 0;
        SpeedoSupport.lastTxBytes = 0;
    }
}
