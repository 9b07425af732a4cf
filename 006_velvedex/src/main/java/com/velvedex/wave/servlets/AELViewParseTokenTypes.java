/*
 * Three int constants that implementing classes share as token type codes.
 */
package com.velvedex.wave.servlets;

public interface AELViewParseTokenTypes
{
  int ENTITY_NAME = 30;
  int AEL = 31;
  int AEL_CUSTOM = 32;
}
