/*
 * Variable names shared with the stores; "uid", "username" and "datasource" match the keys the two
 * stores register.
 */
package com.velvedex.ncw.tools.variable;

public abstract interface NCWVariableNames
{
  public static final String USERNAME = "username";
  public static final String USER_ID = "uid";
  public static final String GROUP_ID = "gid";
  public static final String DATASOURCE = "datasource";
}
