/*
 * Wraps a pair of AES ciphers built from one fixed key so that strings can be turned into Base64
 * ciphertext and back. The constructor prepares both ciphers once. The string methods convert
 * between UTF-8 text and bytes, then call encrypt or decrypt. Every failure is logged and reported
 * as null instead of thrown.
 */
package sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public Cipher decryptCipher;
    public Cipher encryptCipher;
    public SecretKeySpec keySpec;

    public AesCrypto() {
        initCipher();
    }

    /**
     * The key is the ASCII bytes of the literal, so the AES key size follows the literal's length.
     * If setup throws, the ciphers stay null, and every later encrypt or decrypt call ends in its
     * catch and returns null.
     */
    public final void initCipher() {
        try {
            this.keySpec = new SecretKeySpec("06137e8582221982".getBytes("ASCII"), "AES");
            this.encryptCipher = Cipher.getInstance("AES");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, this.keySpec);
            this.decryptCipher = Cipher.getInstance("AES");
            this.decryptCipher.init(Cipher.DECRYPT_MODE, this.keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Input must be Base64 without line wrapping, matching encryptToBase64. An empty string
     * decodes to zero bytes, and decrypt rejects that, so the result is null.
     */
    public String decryptFromBase64(String input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] cipherData = Base64.decode(input, Base64.NO_WRAP);
            byte[] data = decrypt(cipherData, 0, cipherData.length);
            if (data == null || data.length <= 0) {
                return null;
            }
            return new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty input gives null, not an empty Base64 string, because encrypt refuses zero-length
     * data.
     */
    public String encryptToBase64(String input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] data = encrypt(input.getBytes("utf-8"));
            if (data == null || data.length <= 0) {
                return null;
            }
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null or empty data and when doFinal throws; doFinal leaves the cipher ready
     * for reuse, so one instance can encrypt repeatedly.
     */
    public byte[] encrypt(byte[] data) {
        if (data != null) {
            try {
                if (data.length > 0) {
                    return this.encryptCipher.doFinal(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only null data or a non-positive length is checked here; an offset or length outside the
     * array makes doFinal throw, and that is caught as null.
     */
    public byte[] decrypt(byte[] data, int offset, int length) {
        if (data == null || length <= 0) {
            return null;
        }
        try {
            return this.decryptCipher.doFinal(data, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
