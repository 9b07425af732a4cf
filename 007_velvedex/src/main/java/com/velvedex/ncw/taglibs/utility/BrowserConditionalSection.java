package com.velvedex.ncw.taglibs.utility;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * <code>BrowserConditionalSection</code> : includes its body only when the
 * requesting browser matches the browser attribute.
 */
public class BrowserConditionalSection extends BodyTagSupport
	implements BrowserConditionalNames
{
    //
    // properties
    protected String _browser = null;
    
    public void		setBrowser( String browser ) {_browser = browser;}
    public String	getBrowser() {return _browser;}

     /**
     * Override doStartTag to see if the page should be included.
     * <p>
     * This implements the Javax.servlet.jsp.tagext.Tag interface.
     * @return directive for page evaluation
     */
    public int doStartTag()
    {
	// Default is to skip the body when no browser rule matches.
	int result = Tag.SKIP_BODY;	
	
	try
	{
	    //
	    // include the body if the requesting browser matches the browser attribute
	    if ((isIE()) && (INTERNET_EXPLORER.equalsIgnoreCase(getBrowser())))
		result = Tag.EVAL_BODY_INCLUDE;
	    else if ((isFirefox()) && (FIREFOX.equalsIgnoreCase(getBrowser())))
		result = Tag.EVAL_BODY_INCLUDE;
	    else if ((!isIE()) && !isFirefox() && (NETSCAPE.equalsIgnoreCase(getBrowser())))
		result = Tag.EVAL_BODY_INCLUDE;
	}
	catch (Throwable Th)
	{
	    // On any error, such as a missing user-agent header making getUserAgentString return null,
	    // the body is shown rather than hidden.
	    result = Tag.EVAL_BODY_INCLUDE;
	}
	
	return result;
    }

    public int doEndTag() {return EVAL_PAGE;}
    
    /*
     * get the user-agent string from the http servlet request, which if Netscape or IE
     * will contain particular values, for example:
     * <p>
     * Netscape: Mozilla/4.7 (about:)
     * <p>
     * IE: Mozilla/4.0 (compatible; MSIE 5.5; Windows 98; Win 9x 4.90; T312461; Q312461; NetCaptor 6.5.0)
     *
     */
    protected String getUserAgentString()
    {
	ServletRequest request = pageContext.getRequest();

	// Non-HTTP requests yield an empty string, which matches no browser, so only the Netscape
	// branch can apply.
	String userAgentString = "";
	if (request instanceof HttpServletRequest)
	{
	    HttpServletRequest httpRequest = (HttpServletRequest)request;
	    // Returns null when the header is absent; the callers then throw and doStartTag falls back
	    // to including the body.
	    userAgentString = httpRequest.getHeader("user-agent");
	}
	return userAgentString;
    }
    
    protected boolean isIE()
    {
	return getUserAgentString().indexOf(INTERNET_EXPLORER_UA) != -1;
    }

    protected boolean isFirefox()
    {
	return getUserAgentString().indexOf(FIREFOX_UA) != -1;
    }
}
