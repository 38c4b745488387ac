/*
 * Wraps a StringBuilder so several values go in with one call, each through
 * StringBuilder.append(Object), which writes null as the text null.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

/**
 * A StringBuilder that appends any number of values at once.
 */
public class StrBuilder {

    private final StringBuilder mBuilder;

    public StrBuilder(int capacity) {
        mBuilder = new StringBuilder(capacity);
    }

    public StrBuilder append(Object... values) {
        for (Object v : values) {
            mBuilder.append(v);
        }
        return this;
    }

    public boolean isEmpty() {
        return mBuilder.length() == 0;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }

    /**
     * A one-off string with a starting capacity of 64 characters, which grows as needed.
     */
    public static String build(Object... values) {
        return new StrBuilder(64).append(values).toString();
    }
}
