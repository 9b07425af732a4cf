// Stand-in for the licence server client library (com.macrovision.flexlm), which no registry serves.
// Only what the project's code uses; this licence server grants nothing.
package com.macrovision.flexlm;

/**
 * Marker for the client's constants; the project's vendor info only implements it.
 */
public interface FlexlmConstants
{
}
