/*
 * Unchecked exception raised when a printf-style format string cannot be parsed.
 */
package com.veldetia.cs.util.string;

public class InvalidFormatException
        extends RuntimeException {

    public InvalidFormatException(String msg) {
        super(msg);
    }

}
