package com.velvedex.wave.identity;

/**
 * Package-private, so its values are read only through Identity.
 */
class Version {
  /**
   * The current release of the code base.
   */
  final static String _ncw_release = "NCW_V2.1.104";
  /**
   * The current version of the code base, with build user and time stamp.
   */
  final static String _ncw_version = " " + Version._ncw_release + ", created by builder on Wed Nov 10 11:18:08 GMT 2010";
}
