package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;

/**
 * The app's own helper for MaterialRadioButton (no ad library): colours, handed on to Material.
 */
public final class vr0 {
    private vr0() {
    }

    public static ColorStateList E(Context context, TypedArray attributes, int index) {
        return MaterialResources.getColorStateList(context, attributes, index);
    }

    public static int D(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }

    public static int W(int background, int overlay, float alpha) {
        return MaterialColors.layer(background, overlay, alpha);
    }
}
