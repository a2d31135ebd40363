/*
 * Mutable holder of three placement flags and a start and end value.
 */
package app.config;

/**
 * A part's placement flags, read by ColumnSpan.fromConfig.
 */
public class LayoutConfig {
    public boolean fixed;
    public boolean stretched;
    public boolean fixedHeight;
    public int start;
    public int end;
}
