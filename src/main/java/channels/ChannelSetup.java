/*
 * Builds the speed notification's channel in steps. create makes a low-importance channel, and
 * each configure method changes one setting on the channel passed in. Every configure call must
 * come before the channel goes to NotificationManager.createNotificationChannel, because the
 * system keeps a registered channel's sound, vibration and light settings.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

/**
 * The speed notification's channel: low importance, no lights, vibration, sound or badge.
 */
public final class ChannelSetup {
    private ChannelSetup() {
    }

    public static void init() {
        // Nothing needs setting up before create().
    }

    public static NotificationChannel create(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void configureLightColor(NotificationChannel channel) {
        channel.setLightColor(Color.BLUE);
    }

    public static void configureVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void configureSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void configureBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
