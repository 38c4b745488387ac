/*
 * Turns numbers into big-endian bytes, runs AES over byte arrays, and computes MD5 digests and
 * XOR-coded strings. aes reports failure as null rather than by throwing, so callers must check
 * its result. hashString goes out through UtilsSignatureMd5 and comes back into MD5 here before
 * the bytes are turned into hex.
 */
package net.zenvotro.winbase.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * Byte helpers of the request engine: AES/ECB/PKCS5Padding with a 16-byte key (MD5 of a salt),
 * big-endian length fields, MD5 and the XOR coding of WinBaseShared.
 */
public class UtilsCrypto {

    private static final String TAG = UtilsCrypto.class.getSimpleName();
    private static final String AES = "AES/ECB/PKCS5Padding";

    /**
     * High byte first: 0x1234 gives {0x12, 0x34}. Each cast keeps only the low eight bits of its
     * shift.
     */
    public static byte[] shorToBytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    /**
     * The same big-endian order over four bytes: 258 gives {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Returns null when the key or data is unusable.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * A new Cipher is built on every call, so calls from different threads share no cipher state.
     * Only GeneralSecurityException is caught. A key length that AES rejects, or bad padding on
     * decrypt, yields null, while other exceptions propagate.
     */
    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            WinLog.e(TAG, "aes failed: " + e.getMessage());
            return null;
        }
    }

    public static byte[] MD5(byte[] data) {
        try {
            // MD5 is a digest that every Java platform must offer, so the catch below only
            // satisfies the checked exception.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex MD5 of the string's UTF-8 bytes.
     */
    public static String hashString(String text) {
        return UtilsSignatureMd5.getMessageDigest(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * XORs each char with the key's chars in turn; the same call decodes.
     */
    public static String xorEncryptString(String text, String key) {
        // The key must be non-empty whenever the text is, because i % key.length() divides by its
        // length. With key "k", every char of the text is XORed with 'k'. The result can hold any
        // 16-bit char, control chars included.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key.charAt(i % key.length());
        }
        return new String(chars);
    }
}
