/*
 * Returns true only when the two ints are equal.
 */
package enums;

public final class Ordinals {
    private Ordinals() {
    }

    public static boolean same(int a, int b) {
        return a == b;
    }
}
