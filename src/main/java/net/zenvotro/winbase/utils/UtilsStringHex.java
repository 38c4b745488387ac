/*
 * Renders bytes as lowercase hex and formats a 16-byte run as UUID text.
 */
package net.zenvotro.winbase.utils;

public class UtilsStringHex {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xf after the shift strips sign extension. Byte 0xAB (-85) gives (-85 >> 4) &
            // 0xf = 10 and -85 & 0xf = 11, so it prints as "ab".
            buf.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return buf.toString();
    }

    /**
     * The len bytes from start as UUID text (8-4-4-4-12 hex digits) for UUID.fromString.
     */
    public static String getUUIDByBytes(byte[] bytes, int start, int len) {
        // start + len must lie within bytes, or arraycopy throws. len 16 gives 32 hex digits split
        // 8-4-4-4-12. With fewer than 10 bytes a substring call throws, and any bytes beyond 16
        // all land in the last group.
        byte[] part = new byte[len];
        System.arraycopy(bytes, start, part, 0, len);
        String hex = bytesToHex(part);
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }
}
