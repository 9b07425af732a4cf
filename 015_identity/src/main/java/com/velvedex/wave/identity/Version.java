/*
 * Holds the build-stamped version and release strings that Identity returns; the class is
 * package-private, so only code in this package can read them.
 */
package com.velvedex.wave.identity;

class Version
{
    
	static final String _ncw_version =
			("Netcool/Webtop NCW_V1.3.13.38, built Wed May 17 09:39:31 BST 2006 , created by builduser at 09:39:45 Wed May 17 BST 2006");
	static final String _ncw_release =
			("NCW_V1.3.13.38, built Wed May 17 09:39:31 BST 2006");
}
