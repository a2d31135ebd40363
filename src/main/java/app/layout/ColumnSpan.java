package app.layout;

import app.config.LayoutConfig;

/**
 * Kind, start and end of a column span.
 */
public final class ColumnSpan {
    public final boolean isFixed() { return kind == 3; }

    /** How the span is sized, a value from 0 to 3 as set by {@link #fromConfig}. */
    public int kind;
    public int start;
    public int end;

    public ColumnSpan() {
        kind = 0;
        start = 0;
        end = 0;
    }

    public ColumnSpan(int kind, int start, int end) {
        this.kind = kind;
        this.start = start;
        this.end = end;
    }

    /** Order 3 takes the second argument as start and the third as end; any other order the reverse. */
    public ColumnSpan(int kind, int end, int start, int order) {
        if (order != 3) {
            this.kind = kind;
            this.end = end;
            this.start = start;
            return;
        }
        this.kind = kind;
        this.start = end;
        this.end = start;
    }

    /**
     * Fields keep Java's default of 0, as with the no-argument constructor.
     */
    public ColumnSpan(int unused) {}

    /** Derives the span an arranged part occupies from its placement flags. */
    public static ColumnSpan fromConfig(LayoutConfig config) {
        // Fixed is checked before stretched and fixedHeight, so it wins when several are set.
        // These three cases leave start and end at 0.
        if (config.fixed)
            return new ColumnSpan(3, 0, 0, 2);
        if (config.stretched)
            return new ColumnSpan(2, 0, 0, 2);
        if (config.fixedHeight)
            return new ColumnSpan(0, 0, 0, 2);
        // Order 2 keeps each value in its named field: config start 4, end 9 gives start 4, end 9.
        return new ColumnSpan(1, config.end, config.start, 2);
    }
}
