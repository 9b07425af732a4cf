/*
 * Package-private constants identifying this package's build and release.
 */
package com.velvedex.wave.identity;

class Version
{
    static final String _ncw_version = "Netcool/Webtop NCW_V2.0.78, created by buildagent on Tue Oct 31 17:45:51 GMT 2006";
    /**
     * Release tag alone, without the build details.
     */
    static final String _ncw_release = "NCW_V2.0.78";
}
