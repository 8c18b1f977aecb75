/*
 * Computes MD5 digests over a bounds-checked slice of a byte array and renders them as lowercase
 * hex. md5HexOfString encodes text as UTF-8, hashes it through md5HexOf and digest, and
 * toHexString formats the bytes. Invalid input of any kind yields null rather than an exception.
 */
package sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexDigest {
    public static byte[] md5(byte[] source, int offset, int length) {
        return digest(source, offset, length, "MD5");
    }

    /**
     * Returns null when the slice is invalid or the algorithm is unavailable. The digest length
     * depends on the algorithm; for MD5 it is 16 bytes.
     */
    public static byte[] digest(byte[] source, int offset, int length, String algorithm) {
        if (!isValidRange(source, offset, length)) {
            return null;
        }
        byte[] retval = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(source, offset, length);
            retval = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Requires a non-null, non-empty array, offset of zero or more and length of at least 1. The
     * slice must end inside the array: with a 4-byte array, offset 2 and length 3, the last index
     * is 2+3-1=4, which exceeds 3, so the check fails.
     */
    public static boolean isValidRange(byte[] source, int offset, int length) {
        if (source == null || offset < 0 || length <= 0) {
            return false;
        }
        if (source.length <= 0) {
            return false;
        }
        if (offset > source.length - 1) {
            return false;
        }
        if (offset + length - 1 > source.length - 1) {
            return false;
        }
        return true;
    }


    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * Null and empty strings both give null. Otherwise the result is always 32 lowercase hex
     * characters for MD5.
     */
    public static String md5HexOfString(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        try {
            byte[] text = str.getBytes("utf-8");
            return md5HexOf(text, 0, text.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String md5HexOf(byte[] source, int offset, int length) {
        return toHexString(md5(source, offset, length));
    }

    /**
     * Each byte is split into its high and low four bits, and each part indexes HEX_DIGITS. For
     * example, 0xA5 gives 10 and 5, which become "a5". The & masks keep the indexes from 0 to 15
     * even for negative bytes.
     */
    public static String toHexString(byte[] source) {
        if (source == null || source.length <= 0) {
            return null;
        }
        final int len = source.length;
        StringBuilder sb = new StringBuilder(len * 2);

        for (int i = 0; i < len; i++) {
            int highBits = (source[i] & 0xf0) >>> 4;
            int lowBits = source[i] & 0x0f;
            sb.append(HEX_DIGITS[highBits]);
            sb.append(HEX_DIGITS[lowBits]);
        }
        return sb.toString();
    }
}
