package net.zenvotro.winscanner.core.encode;

/**
 * Turns raw contents into display text. Each implementation sets its own rule.
 */
interface Formatter {
    /**
     * The formatted string.
     */
    String format(String contents);
}
