package com.velvedex.wave.identity;

/**
 * Class simply contains the version number in classfile constant pool
 */
class Version {
  /**
   * Compile-time constant: referencing classes inline it, so recompile them after changes.
   */
  static final String _ncw_version = "Netcool/Webtop NCW_V2.0.78, created by builduser on Tue Oct 31 17:29:48 GMT 2006";
  /**
   * Keep equal to the release tag inside the full version string.
   */
  static final String _ncw_release = "NCW_V2.0.78";
}
