package com.velvedex.wave.fvbuilder;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Checks that the builder session has been started: the <code>WebtopUser</code>
 * that StartFBAction and StartVBAction put under <code>Constants.USER_KEY</code>
 * must be in the session. If it is not, the request is forwarded to the
 * login page and the rest of the page is skipped.
 *
    <tag>
        <name>checkLogon</name>
        <tagclass>com.velvedex.wave.fvbuilder.CheckLogonTag</tagclass>
        <bodycontent>empty</bodycontent>
    </tag>
 */
public final class CheckLogonTag extends TagSupport {

    private static final String LOGIN_PAGE = "/Login";

    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        HttpSession session = pageContext.getSession();

        if (session != null && session.getAttribute(Constants.USER_KEY) != null)
            return EVAL_PAGE;

        try {
            pageContext.forward(LOGIN_PAGE);
        }
        catch (Exception e) {
            throw new JspException(e.toString());
        }
        return SKIP_PAGE;
    }
}
