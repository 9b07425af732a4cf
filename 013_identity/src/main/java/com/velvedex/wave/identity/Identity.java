/*
 * Supplies fixed identification strings for the product through static getters, each of which
 * returns a string literal directly, so no instance, shared state or call order is involved.
 */
package com.velvedex.wave.identity;

public class Identity
{
  private static final String _vendor = "netcool";
  private static final String _productPackage = "webtop";
  private static final String _productName = "IBM Tivoli Netcool/Webtop";
  private static final String _productNameRegHTML = "IBM Tivoli Netcool&reg;/Webtop";
  private static final String _licenceVersion = "20040331.0";

  public static final String getPackage()
  {
    return "webtop";
  }

  public static final String getProduct()
  {
    return "IBM Tivoli Netcool/Webtop";
  }

  /**
   * Same text as getProduct, but with the HTML registered-mark entity, which renders as the sign
   * only in HTML output.
   */
  public static final String getProductRegHTML()
  {
    return "IBM Tivoli Netcool&reg;/Webtop";
  }

  public static final String getRelease()
  {
    return "NCW_V2.2.0.82";
  }

  /**
   * The banner is getProduct's text, then a space and getRelease's text, then build details.
   */
  public static final String getVersion()
  {
    return "IBM Tivoli Netcool/Webtop NCW_V2.2.0.82, interimfix 003 build 97 created by jdoe on Thu Mar 19 10:33:59 GMT 2009";
  }

  public static final String getVendor()
  {
    return "netcool";
  }

  public static final String getLicenceVersion()
  {
    return "20040331.0";
  }
}
