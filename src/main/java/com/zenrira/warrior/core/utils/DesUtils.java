/*
 * Encrypts and decrypts bytes with DES, using the provider's default mode and padding for the bare
 * "DES" name, and builds a SecretKey from the raw key bytes on each call.
 */
package com.zenrira.warrior.core.utils;

import common.Md5Utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {

    public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
        return doCipher(Cipher.DECRYPT_MODE, key, encrypted);
    }

    public static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
        return doCipher(Cipher.ENCRYPT_MODE, key, clear);
    }

    private static byte[] doCipher(int mode, byte[] key, byte[] data) throws Exception {
        SecureRandom random = new SecureRandom();
        // DESKeySpec uses the first 8 key bytes and throws InvalidKeyException when fewer than 8
        // are given.
        DESKeySpec desKey = new DESKeySpec(key);
        SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, securekey, random);
        return cipher.doFinal(data);
    }

    public static byte[] deriveIv(String seed) {
        String iv = Md5Utils.md5Hex(seed).substring(0, 8);
        return iv.getBytes();
    }
}
