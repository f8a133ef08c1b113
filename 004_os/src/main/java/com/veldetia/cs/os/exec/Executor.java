package com.veldetia.cs.os.exec;

/**
 * Runs a command line and returns its output and exit status.
 */
public interface Executor {
  Result execute(String command) throws Exception;
}
