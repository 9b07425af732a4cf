/*
 * Static accessors for fixed product identification strings: vendor, package and product name, an
 * HTML form of the name, release, build version text and licence version.
 */
package com.velvedex.wave.identity;

public class Identity {
    private final static String _vendor = "netcool";
    private final static String _productPackage = "webtop";
    private final static String _productName = "Netcool/Webtop";
    private final static String _productNameRegHTML = "Netcool&reg;/Webtop";
    private final static String _productRelease = "1.3.2.0";
    private final static String _productVersion = "$Revision: 1.3.2.0 $ $Date: 2004/03/31 13:18:17 $";
    private final static String _licenceVersion = "20040331.0";

    public final static String getPackage() {
        return _productPackage;
    }

    public final static String getProduct() {
        return _productName;
    }

    /**
     * Uses the &reg; entity so the registered mark renders in HTML pages.
     */
    public final static String getProductRegHTML() {
        return _productNameRegHTML;
    }

    /**
     * Returns a literal build string rather than the release field above; getVersion does the
     * same.
     */
    public final static String getRelease() {
        return "NCW_V2.0.76";
    }

    public final static String getVersion() {
        return "Netcool/Webtop NCW_V2.0.76, created by builduser on Mon Oct 09 12:34:50 EDT 2006";
    }

    public final static String getVendor() {
        return _vendor;
    }

    public final static String getLicenceVersion() {
        return _licenceVersion;
    }
}
