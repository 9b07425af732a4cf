package com.velvedex.common.license;

import com.macrovision.flexlm.License;

/**
 * The licence server as the LicenceManager sees it: licences are checked out and returned by
 * feature and version, and counted per feature.
 */
public interface FlexLicenseServerIfc
{
    /** Checks out one licence of the feature; null when the server refuses. */
    License getLicense(String feature, String version);

    /** Checks out count licences of the feature at once; null when the server refuses. */
    License getLicense(String feature, String version, int count);

    /** Returns a licence to the server; false when it was not held. */
    boolean returnLicense(License license);

    /** True while a licence of the feature is held. */
    boolean isLicensed(String feature);

    /** The number of licences of the feature the server holds; 0 when it serves none. */
    int getTotalNumLicenses(String feature, String version);

    /** The number of licences of the feature not checked out; 0 when it serves none. */
    int getNumLicensesLeft(String feature, String version);
}
