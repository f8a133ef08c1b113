package com.veldetia.cs.os;

/**
 * Base of the exceptions thrown by the native process and host functions.
 */
public class NativeException extends Exception {

  public NativeException() { }

  public NativeException(String message) {
    super(message);
  }

  public NativeException(String message, Throwable cause) {
    super(message, cause);
  }
}
