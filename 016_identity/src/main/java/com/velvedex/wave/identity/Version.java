package com.velvedex.wave.identity;

//
// Build version strings used by Identity.
//

class Version {

    // Product-facing version string, detailed 
    static final String _ncw_version = "Netcool/Webtop NCW_V1.3.13.41, built Thu Nov  9 14:25:29 GMT 2006 , created by builder at 14:25:40 Thu Nov  9 GMT 2006";


    // Release identifier string
    static final String _ncw_release = "NCW_V1.3.13.41, built Thu Nov  9 14:25:29 GMT 2006";


} // class Version
