/*
 * Exposes fixed product identity strings through static getters; release and version come from the
 * package-private Version class, the others from constants here.
 */
package com.velvedex.wave.identity;

public class Identity {

  private static final String _vendor = "netcool";
  private static final String _productPackage = "webtop";
  private static final String _productName = "IBM Tivoli Netcool/Webtop";
  /**
   * Same name with the registered-trademark sign written as an HTML entity, for use inside markup.
   */
  private static final String _productNameRegHTML = "IBM Tivoli Netcool&reg;/Webtop";

  private static final String _licenceVersion = "20040331.0";

  public final static String getPackage() {
    return _productPackage;
  }

  public final static String getProduct() {
    return _productName;
  }

  public final static String getProductRegHTML() {
    return _productNameRegHTML;
  }

  public final static String getRelease() {
    return Version._ncw_release;
  }

  public final static String getVersion() {
    // The version field starts with a space, so the name and release text stay separated.
    return _productName + Version._ncw_version;
  }

  public final static String getVendor() {
    return _vendor;
  }

  public final static String getLicenceVersion() {
    return _licenceVersion;
  }

}
