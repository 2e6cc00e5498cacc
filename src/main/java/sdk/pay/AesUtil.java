/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding. The key and IV are given as
 * strings and turned into UTF-8 bytes. Both methods share one Cipher, created once in the static
 * initializer, and each call re-initializes it in its own mode before use. Failures are never
 * thrown to the caller: the method returns null instead, so every caller must check for null.
 */
package sdk.pay;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
    /**
     * Shared by encrypt and decrypt. It stays null if the transformation is unavailable.
     */
    private static Cipher cipher = null;

    static {
            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }

    }

    public static byte[] encrypt(String srcStr, String keyAES, String vectorAES) {
        byte[] dest = null;

        try {
            // The key's UTF-8 length must be a valid AES key size (16, 24 or 32 bytes). Otherwise
            // init throws InvalidKeyException and null is returned.
            SecretKeySpec keySpec = new SecretKeySpec(keyAES.getBytes("utf-8"), "AES");
            // CBC needs a 16-byte IV, so a vector string of any other UTF-8 length fails init.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(vectorAES.getBytes("utf-8"));
            byte[] src = srcStr.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            // PKCS5 padding rounds the output up to the next whole 16-byte block. A 20-byte input
            // gives 32 bytes, and a 16-byte input also gives 32.
            dest = cipher.doFinal(src);
        } catch (InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
        }

        return dest;
    }

    public static byte[] decrypt(byte[] encrypted, String keyAES, String vectorAES) {
        byte[] original = null;

        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyAES.getBytes("utf-8"), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(vectorAES.getBytes("utf-8"));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            // A wrong key or IV, or a truncated ciphertext, raises BadPaddingException or
            // IllegalBlockSizeException. The catch below handles these and leaves the result null.
            original = cipher.doFinal(encrypted);
        } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
        }

        return original;
    }
}
