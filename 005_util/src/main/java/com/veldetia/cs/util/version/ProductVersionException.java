/*
 * Checked exception signalling that version info could not be located, read or built from
 * properties.
 */
package com.veldetia.cs.util.version;

public class ProductVersionException extends Exception
{

  private ProductVersionException()
  {
  }


  public ProductVersionException(String msg)
  {
    super(msg);
  }


  public ProductVersionException(String msg, Throwable e)
  {
    super(msg, e);
  }
}
