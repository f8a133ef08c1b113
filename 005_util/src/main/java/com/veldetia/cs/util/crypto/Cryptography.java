package com.veldetia.cs.util.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a named algorithm (e.g. "des") and hex
 * conversion of the results.
 */
public class Cryptography {

    private static final byte[] HEX = "0123456789abcdef".getBytes();

    private Cryptography() {
    }

    /**
     * Encrypts the data with the given algorithm and key.
     */
    public static byte[] encrypt(byte[] data, String algorithm, byte[] key) throws CryptException {
        return crypt(Cipher.ENCRYPT_MODE, data, algorithm, key);
    }

    /**
     * Decrypts data encrypted by <code>encrypt</code> with the same algorithm and key.
     */
    public static byte[] decrypt(byte[] data, String algorithm, byte[] key) throws CryptException {
        return crypt(Cipher.DECRYPT_MODE, data, algorithm, key);
    }

    private static byte[] crypt(int mode, byte[] data, String algorithm, byte[] key) throws CryptException {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptException("Failed to " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt")
                    + " with algorithm " + algorithm + ": " + e.getMessage(), e);
        }
    }

    /**
     * Returns the bytes as lower case hex digits, two for each byte.
     */
    public static byte[] hexify(byte[] data) {
        byte[] hex = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            hex[2 * i] = HEX[(data[i] >> 4) & 0xf];
            hex[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return hex;
    }

    /**
     * Returns the bytes that the given hex digits stand for.
     */
    public static byte[] dehexify(byte[] hex) throws CryptException {
        if (hex.length % 2 != 0) {
            throw new CryptException("Odd number of hex digits");
        }
        byte[] data = new byte[hex.length / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex[2 * i], 16);
            int low = Character.digit(hex[2 * i + 1], 16);
            if (high < 0 || low < 0) {
                throw new CryptException("Invalid hex digit at " + 2 * i);
            }
            data[i] = (byte) (high << 4 | low);
        }
        return data;
    }
}
