package com.velvedex.ncw.taglibs.utility;

import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.Utility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * The login tag. The following describes what the taglib should simulate.
 *

<taglib>
 <tlibversion>1.0</tlibversion>
 <jspversion>1.1</jspversion>
 <shortname>ncw</shortname>
 <tag>
  <name>login</name>
   <tagclass>com.velvedex.ncw.taglibs.utility.NCWLoginTag</tagclass>
   <bodycontent>jsp</bodycontent>
  </tag>
</taglib>
 
 * 
 */
public class NCWLoginTag extends NCOServlet implements Tag {
    protected Tag _parent = null;
    protected PageContext _pageContext = null;

    /**
     * Process the end tag.
     * @return EVAL_PAGE if the session is valid, else SKIP_PAGE
     * @undocumented framework only
     */
    public int doEndTag() {
        int retValue = Tag.EVAL_PAGE;



        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
        HttpServletResponse response = (HttpServletResponse)getPageContext().getResponse();

        // No-cache headers are set before validation, so they apply whether the page continues or
        // is skipped.
        setNoCache(response);

        try {
            if (!validateSession(request, response)) {
                retValue = Tag.SKIP_PAGE;
            }
        } catch (Throwable th) {
            Utility.printStackTrace(th);
            retValue = Tag.SKIP_PAGE;
        }


        return retValue;
    }

    /**
     * The body is never evaluated; all work happens in doEndTag.
     */
    public int doStartTag() {
        return Tag.SKIP_BODY;
    }

    public Tag getParent() {
        return _parent;
    }

    /**
     * Clears the parent and page context so that a pooled instance holds no references to the
     * previous request.
     */
    public void release() {
        setParent(null);
        setPageContext(null);
    }

    protected PageContext getPageContext() {
        return _pageContext;
    }

    public void setPageContext(PageContext pc) {
        _pageContext = pc;
    }

    public void setParent(Tag parent) {
        _parent = parent;
    }

}
