/*
 * Static switches for the notification's icon style, plus a null check that throws
 * NullPointerException naming the parameter.
 */
package jvm;

/**
 * Null checks, and the icon style that SpeedoService picks from.
 */
public final class Checks {
    /**
     * Nothing in the app sets these. The notification is to show the current rate, which only the
     * generated icons (styles 1 and 2) do, so the circle style is on.
     */
    public static boolean circleStyle = true;
    public static boolean cardStyle = false;

    private Checks() {
    }

    /**
     * Returns silently for any non-null value, and the message ends with the given name.
     */
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
