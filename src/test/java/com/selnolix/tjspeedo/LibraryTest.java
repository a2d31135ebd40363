/*
 * Robolectric tests of three pieces the app uses: ColumnSpan built from LayoutConfig flags, the
 * TextUtilsKt string helpers and MaterialRadioButton's tint. The span cases show the flags'
 * precedence: fixed comes before stretched, which comes before fixedHeight. The radio button cases
 * show that the theme supplies the tint unless an explicit buttonTint is given.
 */
package com.selnolix.tjspeedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.widget.CompoundButtonCompat;

import app.config.LayoutConfig;
import app.layout.ColumnSpan;

import com.selnolix.tjspeedo.activity.AboutActivity;

import material.MaterialRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import text.TextUtilsKt;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Every config gets start 4 and end 9, so a result with other values shows that fromConfig
     * replaced them.
     */
    private static ColumnSpan span(boolean fixed, boolean stretched, boolean fixedHeight) {
        LayoutConfig config = new LayoutConfig();
        config.fixed = fixed;
        config.stretched = stretched;
        config.fixedHeight = fixedHeight;
        config.start = 4;
        config.end = 9;
        return ColumnSpan.fromConfig(config);
    }

    @Test
    public void columnSpanFollowsThePlacementFlags() {
        ColumnSpan fixed = span(true, true, true);
        assertTrue(fixed.isFixed());
        // A fixed span zeroes the range whatever the other two flags are.
        assertEquals(0, fixed.start + fixed.end);
        // stretched wins over fixedHeight and gives kind 2. fixedHeight alone gives 0, and no flag
        // gives 1 with the range kept.
        assertEquals(2, span(false, true, true).kind);
        assertEquals(0, span(false, false, true).kind);
        ColumnSpan plain = span(false, false, false);
        assertEquals(1, plain.kind);
        assertEquals(4, plain.start);
        assertEquals(9, plain.end);
    }

    @Test
    public void textUtilsCutAfterTheLastDotAndFindChars() {
        assertEquals("c", TextUtilsKt.substringAfterLastDot("a.b.c"));
        // A trailing dot leaves an empty result, and a string without a dot comes back whole.
        assertEquals("", TextUtilsKt.substringAfterLastDot("abc."));
        assertEquals("abc", TextUtilsKt.substringAfterLastDot("abc"));
        // The same string, char and start index give 1 or 4 depending on the last argument alone.
        assertEquals(1, TextUtilsKt.indexOfChar("abcabc", 'b', 3, 2));
        assertEquals(4, TextUtilsKt.indexOfChar("abcabc", 'b', 3, 1));
        try {
            TextUtilsKt.substringAfterLastDot(null);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("<this>"));
        }
    }

    private static int themeColor(Activity activity, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows a reference to the final colour, so data holds the colour value
        // itself.
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Test
    public void radioButtonTintsFromTheThemeUnlessGivenATint() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AttributeSet themed = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").build();
        MaterialRadioButton button = new MaterialRadioButton(activity, themed);
        activity.setContentView(button);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(button);
        // Three state sets: enabled and checked, enabled only, and checked without enabled, which
        // counts as disabled.
        int checked = tint.getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        int unchecked = tint.getColorForState(new int[] {android.R.attr.state_enabled}, 0);
        int disabled = tint.getColorForState(new int[] {android.R.attr.state_checked}, 0);
        assertEquals(themeColor(activity, R.attr.colorControlActivated), checked);
        assertNotEquals(checked, unchecked);
        assertNotEquals(unchecked, disabled);
        // The colour for no state at all equals the disabled colour.
        assertEquals(disabled, tint.getColorForState(new int[0], 0));

        AttributeSet tinted = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true")
                .addAttribute(R.attr.buttonTint, "#FF0000").build();
        MaterialRadioButton red = new MaterialRadioButton(activity, tinted);
        activity.setContentView(red);
        // An explicit buttonTint of #FF0000 replaces the theme colours, so getDefaultColor gives
        // Color.RED.
        assertEquals(Color.RED, CompoundButtonCompat.getButtonTintList(red).getDefaultColor());
    }
}
