package com.veldetia.cs.os.process;

import com.veldetia.cs.os.NativeException;

/**
 * Thrown when this process may not send a signal to the given process.
 */
public class NoPermission extends NativeException {

  public NoPermission() { }

  public NoPermission(String message) {
      super(message);
  }

  public NoPermission(String message, Throwable cause) {
      super(message, cause);
  }

}
