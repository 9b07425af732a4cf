// Stand-in for the licence server client library (com.macrovision.flexlm), which no registry serves.
// Only what the project's code uses; this licence server grants nothing.
package com.macrovision.flexlm;

/**
 * A heartbeat on a held licence. This server grants no licence, so none is ever sent.
 */
public class HeartbeatEvent
{
    private final License _license;
    private final Feature _feature;

    public HeartbeatEvent(License license, String featureName)
    {
        _license = license;
        _feature = new Feature(featureName);
    }

    public License getLicense()
    {
        return _license;
    }

    public Feature getFeature()
    {
        return _feature;
    }

    /** The feature the licence is for. */
    public static class Feature
    {
        private final String _name;

        Feature(String name)
        {
            _name = name;
        }

        public String getName()
        {
            return _name;
        }
    }
}
