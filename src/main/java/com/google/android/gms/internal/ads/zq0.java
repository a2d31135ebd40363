package com.google.android.gms.internal.ads;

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
 * The app's own helper for SpeedoService (no ad library): the stored traffic readings, the boolean
 * settings and the notification's generated icon.
 */
public final class zq0 {
    /** The last total received byte count; 0 means no reading yet. */
    public static long m;
    /** The last total sent byte count; 0 means no reading yet. */
    public static long n;

    private static final int ICON_SIZE = 96;
    /** Loaded once: the icon is drawn again every second. */
    private static Typeface typeface;

    private zq0() {
    }

    /** The boolean setting of that name from the default shared preferences, true while unset. */
    public static boolean l(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    /** A square white icon with the value above the unit, in the font from the assets. */
    public static Icon m(AssetManager assets, String value, String unit) {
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
        canvas.drawText(value, ICON_SIZE / 2f, 48, paint);
        paint.setTextSize(28);
        canvas.drawText(unit, ICON_SIZE / 2f, 86, paint);
        return Icon.createWithBitmap(bitmap);
    }
}
