/*
 * Reads host load averages by running uptime through an Executor and parsing the three
 * comma-separated numbers after the last "load average:" label. Each static entry point builds a
 * fresh NativeHost with the default AntExecutor, while the package-private constructor and setter
 * let other code give getData a different Executor. Every failure, including a parse error, is
 * logged and rethrown as NativeException.
 */
package com.veldetia.cs.os.host;

import com.veldetia.cs.os.NativeException;
import com.veldetia.cs.os.exec.AntExecutor;
import com.veldetia.cs.os.exec.Executor;
import com.veldetia.cs.os.exec.Result;
import com.veldetia.cs.util.string.StringUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NativeHost {
  private static final String LOAD_AVERAGE_COMMAND = "uptime";
  private static Logger logger = Logger.getLogger("com.veldetia.cs.os.host");
  private Executor executor;
  
  NativeHost() {
    // Default executor
    executor = new AntExecutor();
  }

  NativeHost(Executor executor) {
    this.executor = executor;
  }
  
  void setExecutor(Executor executor) {
    this.executor = executor;
  }
 
  public static double getLoadAverage(LoadAverageTimeRange timeRange) throws NativeException {
    // Runs uptime anew on every call and returns one element by the range index, so reading all
    // three values this way runs the command three times.
    return getLoadAverages()[timeRange.getRange()];
  }
  
  public static double[] getLoadAverages() throws NativeException {
    return new NativeHost().getData(LOAD_AVERAGE_COMMAND);
  }
  
  double[] getData(String command) throws NativeException {
    try {
      Result result = executor.execute(command);
      
      // A missing result, missing output or non-zero exit status all count as failure before any
      // parsing.
      if(result == null || result.getOutput() == null || result.getStatus() != 0) {
        throw new NativeException("Failed to execute command " + command);
      }
      
      String output = result.getOutput();
      // lastIndexOf uses the final label, so in "... 2 users,  load average: 0.52, 0.58, 0.59" the
      // text left after the label is " 0.52, 0.58, 0.59".
      int index = output.lastIndexOf("load average:");
      
      if(index == -1) {
        throw new NativeException("Failed to parse output from command " + command + ": " + output);
      }
      
      String averages = output.substring(index+"load average:".length());
      String[] tokens = StringUtil.split(averages, ",");
      
      // Exactly three comma-separated fields are required; any other count is a parse failure.
      if(tokens.length != 3) {
        throw new NativeException("Failed to parse load averages: " + averages);
      }
      
      double averageArray[] = new double[3];
      // Double.valueOf throws NumberFormatException on a non-numeric field, and the catch below
      // turns that into NativeException.
      averageArray[0] = Double.valueOf(tokens[0].trim());
      averageArray[1] = Double.valueOf(tokens[1].trim());
      averageArray[2] = Double.valueOf(tokens[2].trim());
      
      return averageArray;
    } catch(Exception e) {
     
      logger.log(Level.WARNING, "Unknown exeption caught while loading getting load averages", e);
    
      // The catch also re-wraps the NativeExceptions thrown above, so callers get only the message
      // text, with no cause attached.
      throw new NativeException("Failed to get load averages " + e.getMessage());
    }
  }
}
