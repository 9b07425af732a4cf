/*
 * Holds the build version and release strings that Identity returns from getVersion and
 * getRelease.
 */
package com.velvedex.wave.identity;

class Version
{
    final static String _ncw_version = "Netcool/Webtop NCW_V1.3.13.39, built Fri May 26 18:33:15 BST 2006 , created by ccadmin at 18:33:25 Fri May 26 BST 2006";
    final static String _ncw_release = "NCW_V1.3.13.39, built Fri May 26 18:33:15 BST 2006";
}
