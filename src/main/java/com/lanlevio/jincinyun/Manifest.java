package com.lanlevio.jincinyun;

public final class Manifest
{
  /**
   * Holds the custom permission name string declared for this package.
   */
  public static final class permission
  {
    /**used as the signature protection level for GetuiService*/
    public static final java.lang.String jincinyun = "getui.permission.GetuiService.com.lanlevio.jincinyun";
  }
}
