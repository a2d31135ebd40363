package styleable;

import com.google.android.material.R;

/**
 * Styleables that the app's widgets read.
 */
public final class Styleables {
    /**
     * Material's MaterialRadioButton attributes in the order that MaterialRadioButton reads them:
     * index 0 is buttonTint, index 1 useMaterialThemeColors.
     */
    public static final int[] radioButton = {R.attr.buttonTint, R.attr.useMaterialThemeColors};

    private Styleables() {
    }
}
