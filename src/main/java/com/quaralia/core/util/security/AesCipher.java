package com.quaralia.core.util.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC encryption (PKCS5 padding). The text forms derive a 256-bit key from a passphrase with
 * SHA-256 and put a random IV in front of the cipher text, Base64-encoded.
 */
public class AesCipher {

    /**
     * CBC needs a 16-byte IV; PKCS5 pads to 16-byte blocks, so the cipher text is 1 to 16 bytes
     * longer than the plain text.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * @return Base64 of IV + cipher text of plain, encrypted with a key derived from passphrase
     */
    public static String encrypt(String passphrase, String plain) {
        // A fresh random IV on each call, so equal texts encrypt differently; decrypt reads the IV
        // back from the first 16 bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = encrypt(plain.getBytes(StandardCharsets.UTF_8), iv, deriveKey(passphrase));
        // Layout: 16 IV bytes, then the cipher text. For example "abc" gives 16 + 16 = 32 bytes,
        // which is 44 Base64 characters.
        byte[] out = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        // NO_WRAP gives a single line with no breaks, matching the flag in decrypt.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Reverses {@link #encrypt(String, String)}.
     */
    public static String decrypt(String passphrase, String encrypted) {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        // Input shorter than 16 bytes makes the next copyOfRange throw IllegalArgumentException.
        byte[] iv = Arrays.copyOfRange(in, 0, 16);
        byte[] cipherText = Arrays.copyOfRange(in, 16, in.length);
        return new String(crypt(Cipher.DECRYPT_MODE, cipherText, iv, deriveKey(passphrase)), StandardCharsets.UTF_8);
    }

    /**
     * @return data encrypted with the given key and IV
     */
    public static byte[] encrypt(byte[] data, byte[] iv, SecretKeySpec key) {
        // key must be 16, 24 or 32 bytes and iv 16 bytes.
        return crypt(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    private static byte[] crypt(int mode, byte[] data, byte[] iv, SecretKeySpec key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked errors, such as a wrong key or corrupt data failing the padding check on
            // decrypt, come out unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec deriveKey(String passphrase) {
        try {
            // SHA-256 always gives 32 bytes, so the key is AES-256 whatever the passphrase length.
            // A null passphrase throws NullPointerException.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(hash, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
