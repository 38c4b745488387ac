/*
 * Holds one static Printer that setPrinter replaces. ConsolePrinter writes each line to
 * System.out, which Android routes to logcat.
 */
package net.zenvotro.winscanner.utils;

import android.util.Printer;

/**
 * The scanner's log switch: log lines go to the printer set here.
 */
public final class XLog {

    private static Printer sPrinter;

    public static void setPrinter(Printer printer) {
        sPrinter = printer;
    }

    /**
     * Prints each line to standard output.
     */
    public static class ConsolePrinter implements Printer {
        @Override
        public void println(String x) {
            System.out.println(x);
        }
    }
}
