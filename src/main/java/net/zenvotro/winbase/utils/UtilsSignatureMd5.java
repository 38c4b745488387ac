/*
 * Turns bytes into their MD5 digest as lowercase hex by chaining UtilsCrypto.MD5 and
 * UtilsStringHex.bytesToHex.
 */
package net.zenvotro.winbase.utils;

public class UtilsSignatureMd5 {

    /**
     * Lowercase hex MD5 of the bytes.
     */
    public static String getMessageDigest(byte[] data) {
        return UtilsStringHex.bytesToHex(UtilsCrypto.MD5(data));
    }
}
