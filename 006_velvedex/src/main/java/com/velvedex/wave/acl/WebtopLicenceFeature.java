package com.velvedex.wave.acl;

import com.velvedex.licence.Feature;
import com.velvedex.wave.identity.Identity;

/**
 * <b>Purpose:</b> Webtop specific licence feature module
 * <br>
 */
public class WebtopLicenceFeature
        implements Feature
{
    private String _feature;


    /**
     * The feature code is given by the caller. Each checkout always asks for exactly one licence,
     * at the minimum version Identity reports.
     */
    public WebtopLicenceFeature(String featureType)
    {
        _feature = featureType;
    }

    /**
     * @return  The feature code for Webtop.
     */
    public String getFeatureCode()
    {
        return _feature;
    }

    public String getMinVersion()
    {
        return Identity.getLicenceVersion();
    }

    public int getLicenceCount()
    {
        return 1;
    }
}
