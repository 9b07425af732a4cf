/*
 * Exposes fixed product identity strings through static getters. Package, product, vendor and
 * licence values come from constants held here, while the release and version text are read from
 * the package-private Version class in the same package.
 */
package com.velvedex.wave.identity;

public class Identity
{
    private static final String _vendor = "netcool";
    private static final String _productPackage = "webtop";
    private static final String _productName = "Netcool/Webtop";
    /**
     * Holds the registered mark as an HTML character entity, so it displays as the symbol only
     * when written into HTML.
     */
    private static final String _productNameRegHTML = "Netcool&reg;/Webtop";
    private static final String _productRelease = "1.3.2.0";
	private static final String _productVersion = "$Revision: 1.3.2.0 $ $Date: 2004/03/31 13:18:17 $";
	private static final String _licenceVersion = "20040331.0";
    
	public static final String getPackage() { return _productPackage; };
    public static final String getProduct() { return _productName; };
    public static final String getProductRegHTML() { return _productNameRegHTML; };
    public static final String getRelease() { return Version._ncw_release; };
    public static final String getVersion() { return Version._ncw_version; };
	public static final String getVendor() { return _vendor; };
    public static final String getLicenceVersion() { return _licenceVersion; };
    

}
