/*
 * Wraps the properties loaded from a product's version file and exposes the Product, Program,
 * Revision and Build entries through getters that all delegate to getValue.
 */
package com.veldetia.cs.util.version;

import java.util.Properties;

public class VersionInfo {

  /** Product key. */
  public static final String PRODUCT_KEY  = "Product";
  /** Program key. */
  public static final String PROGRAM_KEY  = "Program";
  /** Revision key. */
  public static final String REVISION_KEY = "Revision";
  /** Build key. */
  public static final String BUILD_KEY    = "Build";
  
  private Properties versionInfo;


  private VersionInfo() {
  }


  /**
   * Package-private, so instances come from code in this package such as ProductVersion; null is
   * rejected up front so getValue has properties to query.
   */
  VersionInfo(Properties versionInfo) throws ProductVersionException {
    if (null == versionInfo) {
      throw new ProductVersionException("Given version info properties is null");
    }
    this.versionInfo = versionInfo;
  }
  

  public String getProduct() {
    return getValue(PRODUCT_KEY);
  }


  public String getProgram() {
    return getValue(PROGRAM_KEY);
  }


  public String getRevision() {
    return getValue(REVISION_KEY);
  }


  public String getBuild() {
    return getValue(BUILD_KEY);
  }
  
  
  /**
   * A key absent from the file yields "Undefined" rather than null, so toString prints a value for
   * every field.
   */
  public String getValue(String key) {
    return versionInfo.getProperty(key, "Undefined");
  }


  @Override
  public String toString() {
    return "Version information:\n Product:\t" + getProduct() + "\n Program:\t" + getProgram() + 
           "\n Build:\t\t" + getBuild() + "\n Revision:\t" + getRevision();
  }  
}
