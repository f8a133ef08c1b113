/*
 * Typed index into the three-element array from NativeHost.getLoadAverages, where 0, 1 and 2
 * select the first, second and third number parsed from uptime.
 */
package com.veldetia.cs.os.host;

public class LoadAverageTimeRange {
  public static LoadAverageTimeRange LOAD_AVERAGE_1_MIN = new LoadAverageTimeRange(0);
  public static LoadAverageTimeRange LOAD_AVERAGE_5_MIN = new LoadAverageTimeRange(1);
  public static LoadAverageTimeRange LOAD_AVERAGE_15_MIN = new LoadAverageTimeRange(2);
  
  private int range = -1;
  
  private LoadAverageTimeRange() {}
  
  private LoadAverageTimeRange(int range) {
    this.range = range;
  }
  
  int getRange() {
    return range;
  }
  
}
