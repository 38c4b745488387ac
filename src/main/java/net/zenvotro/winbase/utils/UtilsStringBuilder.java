package net.zenvotro.winbase.utils;

/**
 * StringBuilder that appends several strings in one call.
 */
public class UtilsStringBuilder {
    private final StringBuilder mBuilder;

    public UtilsStringBuilder(int capacity) {
        mBuilder = new StringBuilder(capacity);
    }

    public UtilsStringBuilder append(String... strs) {
        for (String s : strs) {
            mBuilder.append(s);
        }
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
