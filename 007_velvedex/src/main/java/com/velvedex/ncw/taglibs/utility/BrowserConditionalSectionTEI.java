package com.velvedex.ncw.taglibs.utility;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.ValidationMessage;

/**
 * <code>BrowserConditionalSectionTEI</code> : validates the browser attribute
 * of the browser conditional tag.
 */
public class BrowserConditionalSectionTEI extends TagExtraInfo
	implements BrowserConditionalNames
{
	/**
	 * Validate that we have a valid browser acronym.
	 *
	 * @param data	ptr to tag data used by the JSP container to evaluate attribute values and such.
	 */
	public ValidationMessage[]	validate( TagData data )
	{
		Object fileVal = data.getAttribute( "browser" );
		//
		// don't validate missing or request time values.
		if ((fileVal == null) || (fileVal == TagData.REQUEST_TIME_VALUE))
			return null;

		String theBrowser = (String)fileVal;	
		String supportedBrowsers[] = {FIREFOX, INTERNET_EXPLORER, NETSCAPE};	// check that the browser acronym supplied matches one of the supported browser acronyms;

		boolean found = false;
		// The index increments inside the condition; the loop body is empty and stops at the first
		// match, for example "IE" lowers to "ie" and matches.
		for (int i=0; (i<supportedBrowsers.length) && !(found = theBrowser.toLowerCase().equals( supportedBrowsers[i++] )););

		if (!found)
			return new ValidationMessage[] {new ValidationMessage(
				data.getId(),
				"Unsupported browser acronym '" + theBrowser +
				"'. Supported browser acronyms are '" +
				FIREFOX + "', '" + INTERNET_EXPLORER + "', for " +
				"all other browsers use the '" + NETSCAPE + "' acronym.")};

		return null;
	}
}
