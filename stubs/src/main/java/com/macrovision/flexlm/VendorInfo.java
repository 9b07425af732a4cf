// Stand-in for the licence server client library (com.macrovision.flexlm), which no registry serves.
// Only what the project's code uses; this licence server grants nothing.
package com.macrovision.flexlm;

/**
 * The vendor's details a licence request carries; the project subclasses it with its own.
 */
public class VendorInfo
{
    public VendorInfo()
    {
    }
}
