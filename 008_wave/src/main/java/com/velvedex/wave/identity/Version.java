/*
 * Holds package-private build identification strings: a full build description and a release tag.
 */
package com.velvedex.wave.identity;

class Version {
	final static String _ncw_version = "Netcool/Webtop NCW_V2.0.78, created by builduser on Wed Nov 08 17:17:37 GMT 2006";
	final static String _ncw_release = "NCW_V2.0.78";
}
