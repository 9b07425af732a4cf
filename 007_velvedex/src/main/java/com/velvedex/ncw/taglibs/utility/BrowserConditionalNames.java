package com.velvedex.ncw.taglibs.utility;

/**
 * <code>BrowserConditionalNames</code> : browser acronyms and user agent
 * identifiers used by the browser conditional tag.
 */

public interface BrowserConditionalNames
{
	//
	// values that may be specified for the browser attribute.
	public static final String NETSCAPE 		= "ns";
	/**
	 * Attribute values are lower case; the validator and the tag compare them ignoring case.
	 */
	public static final String INTERNET_EXPLORER	= "ie";
	public static final String FIREFOX		= "fx";

	//
	// the user agent string identifiers that identify the browser.
	public static final String INTERNET_EXPLORER_UA = "MSIE";
	/**
	 * Matched as substrings of the user-agent header, case-sensitive.
	 */
	public static final String FIREFOX_UA = "Firefox";
}
