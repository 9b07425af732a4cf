package com.velvedex.ncw.tools.variable;

/**
 * OK, so we all have Strings in our code that represent things like variable
 * names. It's bad practice to have them hacked in code for a number of reasons,
 * not the least of which is that it's difficult to keep them all in sync. So
 * to alleviate some of the pain of refactoring we'll go ahead and centralize
 * their locations here.
 */
public interface NCWVariableNames {
	public static final String USERNAME = "username";
	public static final String USER_ID = "uid";
	public static final String GROUP_ID = "gid";
	public static final String DATASOURCE = "datasource";
	public static final String PORTAL = "portal_var";
}
