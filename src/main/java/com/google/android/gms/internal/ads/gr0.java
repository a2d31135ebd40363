package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * The app's own helper for MaterialRadioButton (no ad library): the themed context.
 */
public final class gr0 {
    private gr0() {
    }

    public static Context s(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes);
    }
}
