package com.veldetia.cs.os.exec;

/**
 * Output and exit status of an executed command.
 */
public class Result {
  private String output;
  private int status;

  public Result(String output, int status) {
    this.output = output;
    this.status = status;
  }

  public String getOutput() {
    return output;
  }

  public int getStatus() {
    return status;
  }
}
