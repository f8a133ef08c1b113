/*
 * NativeException subtype thrown by NativeProcess.getenv for a null or empty name or an unset
 * variable.
 */
package com.veldetia.cs.os.process;

import com.veldetia.cs.os.NativeException;

public class VariableNotFound extends NativeException {

  public VariableNotFound() { }
  
  public VariableNotFound(String message) {
    super(message);
  }
  
  public VariableNotFound(String msg, Throwable cause) {
      super(msg, cause);
  }
}
