/*
 * Exposes fixed product identity strings through static getters; getRelease and getVersion return
 * the package-private Version constants, not the _productRelease and _productVersion fields
 * declared here.
 */
package com.velvedex.wave.identity;

public class Identity
{
	private static final String _vendor = "netcool";

	private static final String _productPackage = "webtop";

	private static final String _productName = "Netcool/Webtop";

	private static final String _productNameRegHTML = "Netcool&reg;/Webtop";

	private static final String _productRelease = "1.3.2.0";

	private static final String _productVersion = "$Revision: 1.3.2.0 $ $Date: 2004/03/31 13:18:17 $";

	private static final String _licenceVersion = "20040331.0";


    /**
     * WAAPIStart uses this value to name its log file.
     */
    public final static String getPackage ()
    {
        return _productPackage;
    }

    public final static String getProduct ()
    {
        return _productName;
    }

	public final static String getProductRegHTML ()
	{
		return _productNameRegHTML;
	}

    /**
     * WAAPIStart prints this on its version and help screens.
     */
    public final static String getRelease ()
    {
        return Version._ncw_release;
    }

    public final static String getVersion ()
    {
        return Version._ncw_version;
    }

	public final static String getVendor()
	{
		return _vendor;
	}

	public final static String getLicenceVersion()
	{
		return _licenceVersion;
	}
}
