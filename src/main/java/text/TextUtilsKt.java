/*
 * String helpers: the text after the last dot, and a char search whose start index a mask can
 * reset to 0.
 */
package text;

import jvm.Checks;

public abstract class TextUtilsKt extends BaseStringsKt {
    public static String substringAfterLastDot(String str) {
        Checks.checkParameter(str, "<this>");
        int index = str.lastIndexOf('.', str.length() - 1);
        // For "a.b.c" this returns "c"; a trailing dot yields an empty string, and with no dot the
        // input comes back unchanged.
        if (index != -1) {
            return str.substring(index + 1, str.length());
        }
        return str;
    }

    // bit 2 of the mask set means the start index defaults to 0
    public static int indexOfChar(String str, char c, int startIndex, int defaultMask) {
        return str.indexOf(c, (defaultMask & 2) != 0 ? 0 : startIndex);
    }
}
