package com.velvedex.ncw.taglibs.utility;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Looks for a browser attribute in the tag to determine the users browser
 * and decide if it should render the html contained in the tag.
 */
public class BrowserConditionalSection extends BodyTagSupport implements BrowserConditionalNames {
    /**
     * The browser we are looking for.
     */
    protected String _browser = null;

    public BrowserConditionalSection() {
    }


    /**
     * @undocumented implementation only
     */
    public void setBrowser(String browser) {
        _browser = browser;
    }


    /**
     * @undocumented implementation only
     */
    public String getBrowser() {
        return _browser;
    }


    /**
     * Process to start tag. This will look for the oonfigured browser
     * string on the rquest user-agent. If it finds it the body of the tag
     * is checked for more tags, else it is skipped.
     * @return EVAL_BODY_INCLUDE if the body should be rendered, else SKIP_BODY
     * @undocumented framework only
     */
    public int doStartTag() {
        try {

            // With browser "ie" the body renders only for MSIE agents; with any other value,
            // including null, it renders only for non-MSIE agents.
            if (isIE()) {
                if ("ie".equalsIgnoreCase(getBrowser())) return EVAL_BODY_INCLUDE;
                else return SKIP_BODY;
            } else {
                // IF it's not IE then let's assume it's good.
                if (!"ie".equalsIgnoreCase(getBrowser())) return EVAL_BODY_INCLUDE;
                else return SKIP_BODY;
            }
        } catch (Throwable Th) {
            return EVAL_BODY_INCLUDE;
        }
    }


    /**
     * Process the end tag.
     * @return EVAL_PAGE
     * @undocumented framework only
     */
    public int doEndTag() {
        return EVAL_PAGE;
    }


    /**
     * Get the users user agent string.
     * @return The user-agent header part of the current request.
     */
    protected String getUserAgentString() {
        ServletRequest request = pageContext.getRequest();
        String userAgentString = "";

        // For a non-HTTP request the agent string is empty, so isIE returns false.
        if (request instanceof HttpServletRequest) userAgentString = ((HttpServletRequest)request).getHeader("user-agent");

        return userAgentString;
    }


    /**
     * Find if the current browser is IE.
     * @return true if the current broweser if IE.
     */
    protected boolean isIE() {
        // Matches "MSIE" case-sensitively anywhere in the agent string.
        return getUserAgentString().indexOf("MSIE") != -1;
    }
}
