package com.velvedex.wave.identity;

//
// Public class: Identity
//

public class Identity {
    private final static String _vendor             = "netcool";
    private final static String _productPackage     = "webtop";
    private final static String _productName        = "Netcool/Webtop";
    /**
     * The &reg; entity renders as the registered mark only in HTML; plain-text output should use
     * getProduct.
     */
    private final static String _productNameRegHTML = "Netcool&reg;/Webtop";
    private final static String _productRelease     = "1.3.2.0";

    private final static String _productVersion     = "$Revision: 1.3.2.0 $ $Date: 2004/03/31 13:18:17 $";
    private final static String _licenceVersion     = "20040331.0";

    public final static String getPackage()
    {
        // Returns the short lower-case package name, not the display name.
        return _productPackage;
    } // getPackage()

    //
    // Get product name
    // (The product name is the "product-facing" name for this product,
    // e.g "Netcool/Webtop".)
    //
    public final static String getProduct()
    {
        return _productName;
    }

    
    //
    // Get product name (with trademark symbols compatible with HTML)
    //
    public final static String getProductRegHTML()
    {
        return _productNameRegHTML;
    } // getProductRegHTML()

    //
    // Get product release.
    //
    // Basically it is the concise version string for the build.
    // For the detailed version string, use getVersion
    //
    public final static String getRelease()
    {
        // Reads the release from Version rather than a constant in this class. Being a
        // compile-time constant, its value is copied into this class, so Identity must be
        // recompiled whenever Version changes.
        return  Version._ncw_release;
    } // getRelease()


    //
    // Get the detailed product version string.
    //
    // Note - this will contain the build details (build date and
    //    the account that created the build).
    //
    public final static String getVersion()
    {
        // Same rule as getRelease: the detailed string, with build details, is fixed into this
        // class at compile time.
        return  Version._ncw_version;
    } // getVersion()

    // 
    // Get the vendor name.
    // 
    public final static String getVendor()
    {
        return _vendor;
    } // getVendor()


    // 
    // Get the licence version, e.g. "20040331.0".
    //
    public final static String getLicenceVersion()
    {
        return _licenceVersion;
    } // getLicenceVersion()




} // class Identity
