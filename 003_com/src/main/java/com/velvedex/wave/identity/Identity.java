/*
 * Gives static access to the vendor, package, product name and licence version strings, plus the
 * release and build version text held in Version.
 */
package com.velvedex.wave.identity;

/**
 * Description:  A static class providing access to strings identifying the
 *               vendor and the product built.
 */

public class Identity
{
    private static final String _vendor = "netcool";
    private static final String _productPackage = "webtop";
    private static final String _productName = "Netcool/Webtop";
    /**
     * Same name as _productName but with an HTML entity for the registered mark, for use inside
     * HTML pages.
     */
    private static final String _productNameRegHTML = "Netcool&reg;/Webtop";
    private static final String _productRelease = "1.3.2.0";
    private static final String _productVersion =
        "$Revision: 1.3.2.0 $ $Date: 2004/03/31 13:18:17 $";
    private static final String _licenceVersion = "20040331.0";
    
    
    public static
        final String getPackage ()
    {
        return (_productPackage);
    }
    
    public static
        final String getProduct ()
    {
        return (_productName);
    }
    
    public static
        final String getProductRegHTML ()
    {
        return (_productNameRegHTML);
    }
    
    
    /**
     * Release and version come from Version's build constants, not from the _productRelease and
     * _productVersion fields of this class.
     */
    public static
        final String getRelease ()
    {
        return (Version._ncw_release);
    }
    
    
    public static
        final String getVersion ()
    {
        return (Version._ncw_version);
    }
    
    
    public static
        final String getVendor ()
    {
        return (_vendor);
    }
    
    public static
        final String getLicenceVersion ()
    {
        return (_licenceVersion);
    }
    
}
