/*
 * Holds package-visible constants for a build description and its release label.
 */
package com.velvedex.wave.identity;

class Version {
    final static String _ncw_version = "Netcool/Webtop NCW_V2.0.78, created by builduser on Tue Oct 24 21:40:12 EDT 2006";
    final static String _ncw_release = "NCW_V2.0.78";
}
