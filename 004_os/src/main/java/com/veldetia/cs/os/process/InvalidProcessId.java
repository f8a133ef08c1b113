/*
 * NativeException subtype that NativeProcess throws for a negative pid or when sending a signal to
 * a process fails.
 */
package com.veldetia.cs.os.process;

import com.veldetia.cs.os.NativeException;

public class InvalidProcessId extends NativeException {
  
  public InvalidProcessId() { }  
  
  public InvalidProcessId(String message) {
      super(message);
  }
  
  public InvalidProcessId(String message, Throwable cause) {
      super(message, cause);
  }

}
