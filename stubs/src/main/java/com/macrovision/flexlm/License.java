// Stand-in for the licence server client library (com.macrovision.flexlm), which no registry serves.
// Only what the project's code uses. This licence server ALWAYS refuses: no checkout and no count
// query succeeds, whatever the vendor, source, feature, version or count.
package com.macrovision.flexlm;

/**
 * A licence checked out of the server.
 */
public class License
{
    /**
     * Checks out count licences of a feature from the server named by source.
     *
     * @throws FlexlmException always: the server grants nothing
     */
    public License(VendorInfo vendor, String source, String feature, String version, int count)
            throws FlexlmException
    {
        throw new FlexlmException("Licence server " + source + " refused " + count + " licence(s) of feature "
                + feature + " version " + version);
    }

    /**
     * The number of licences of a feature the server named by source holds.
     *
     * @throws FlexlmException always: the server serves no feature
     */
    public static int getCount(VendorInfo vendor, String source, String feature, String version)
            throws FlexlmException
    {
        throw new FlexlmException("Licence server " + source + " serves no feature " + feature + " version "
                + version);
    }
}
