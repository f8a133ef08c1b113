package com.veldetia.cs.util.crypto;

/**
 * Thrown when encryption, decryption or hex conversion fails.
 */
public class CryptException extends Exception {

    public CryptException(String message) {
        super(message);
    }

    public CryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
