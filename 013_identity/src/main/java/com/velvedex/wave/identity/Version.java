/*
 * Package-private release constants; the version suffix starts with a space so it can follow the
 * product name directly.
 */
package com.velvedex.wave.identity;

class Version
{
  static final String _ncw_version = " NCW_V2.2.0.82, interimfix 003 build 97 created by jdoe on Thu Mar 19 10:33:59 GMT 2009";
  static final String _ncw_release = "NCW_V2.2.0.82";
}
