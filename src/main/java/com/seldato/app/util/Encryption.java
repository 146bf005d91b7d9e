/*
 * Derives an AES key from a seed string via MD5 and uses it to encrypt or decrypt UTF-8 text, with
 * Base64 as the text form; every failure becomes an IllegalStateException.
 */
package com.seldato.app.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored strings; the cipher text is one line of Base64.
 */
public class Encryption {

    /** A 128-bit key derived from the seed. */
    public static byte[] getRealkey(String seed) {
        try {
            // MD5 always yields 16 bytes, so any seed gives a 128-bit AES key, and the same seed
            // must be used to decrypt.
            return MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String plain, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // PKCS5 padding rounds up to whole 16-byte blocks, e.g. 5 bytes of text give 16 bytes
            // and 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String cipherText, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
