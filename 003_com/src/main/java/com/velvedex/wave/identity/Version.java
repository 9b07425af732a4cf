/*
 * Holds the build's version and release text that Identity returns from getVersion and getRelease.
 */
package com.velvedex.wave.identity;

class Version
{
    static final String _ncw_version =
        "Netcool/Webtop NCW_V1.3.13.45, built Tue Feb 27 18:48:17 GMT 2007 "
        + ", created by builduser at 18:48:25 Tue Feb 27 GMT 2007";
    static final String _ncw_release =
        "NCW_V1.3.13.45, built Tue Feb 27 18:48:17 GMT 2007";
}
