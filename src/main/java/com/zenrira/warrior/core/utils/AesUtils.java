/*
 * Encrypts and decrypts bytes or Base64 text with AES/CBC/PKCS5Padding and derives key or IV bytes
 * from seed strings. Every cipher call goes through doCipher, which builds a new Cipher each time.
 */
package com.zenrira.warrior.core.utils;

import common.Base64Utils;
import common.Md5Utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * The first 128 bits of the seed's SHA-256, so one seed gives the same key on every device.
     */
    public static byte[] generateKey(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        return Arrays.copyOf(hash, 16);
    }

    public static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
        return doCipher(Cipher.ENCRYPT_MODE, key, clear);
    }

    public static String encryptToBase64(byte[] key, String value) throws Exception{
        // value.getBytes() here and new String in decryptFromBase64 both use the platform default
        // charset, so text round-trips only when both run under the same one.
        return Base64Utils.encode(encrypt(key, value.getBytes()));
    }

    public static byte[] deriveIv(String seed) {
        String iv = Md5Utils.md5Hex(seed).substring(0, 16);
        return iv.getBytes();
    }

    public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
        return doCipher(Cipher.DECRYPT_MODE, key, encrypted);
    }

    private static byte[] doCipher(int mode, byte[] key, byte[] data) throws Exception {
        // AES accepts 16-, 24- or 32-byte keys, but the IV for CBC must be 16 bytes, and this key
        // also serves as the IV, so only 16-byte keys such as the output of generateKey pass init.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // the key bytes double as the IV
        cipher.init(mode, skeySpec, new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    public static String decryptFromBase64(byte[] key, String value) throws Exception {
        return new String(decrypt(key, Base64Utils.decode(value)));
    }
}
