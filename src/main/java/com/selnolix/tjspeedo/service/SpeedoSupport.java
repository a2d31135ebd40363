/*
 * Shared by SpeedoService and TrafficNetworkCallback. It holds the last cumulative byte counts,
 * which the callback resets to 0, reads boolean settings from the default preferences on every
 * call, and draws the notification icon from text.
 */
package com.selnolix.tjspeedo.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;

/**
 * SpeedoService's helper: the stored traffic readings, the boolean settings and the notification's
 * generated icon.
 */
public final class SpeedoSupport {
    /** The last total received byte count; 0 means no reading yet. */
    public static long lastRxBytes;
    /** The last total sent byte count; 0 means no reading yet. */
    public static long lastTxBytes;

    private static final int ICON_SIZE = 96;
    /** Loaded once: the icon is drawn again every second. */
    private static Typeface typeface;

    private SpeedoSupport() {
    }

    /** The boolean setting of that name from the default shared preferences, true while unset. */
    public static boolean isEnabled(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    /** A square white icon with the value above the unit, in the font from the assets. */
    public static Icon createSpeedIcon(AssetManager assets, String value, String unit) {
        // A new ARGB_8888 bitmap starts fully transparent, so only the white text is opaque, and
        // the system draws a small icon from its alpha.
        final Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, "fonts/DejaVuSansMono-Bold.ttf");
        }
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(38);
        // Both lines are centred on x = 48. The value's baseline at y = 48 with 38 px text and the
        // unit's at y = 86 with 28 px text keep the two apart inside the 96 px square.
        canvas.drawText(value, ICON_SIZE / 2f, 48, paint);
        paint.setTextSize(28);
        canvas.drawText(unit, ICON_SIZE / 2f, 86, paint);
        return Icon.createWithBitmap(bitmap);
    }
}
