package filterbuilder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.TagHandlerPool;

/**
 * The tag handler pool of the compiled builder pages. They were compiled for the
 * Tomcat 4.1 runtime, whose pool works once constructed; the container's own
 * runtime (Tomcat 9, which loads its org.apache.jasper classes before the web
 * application's) needs an init with the servlet config first. This pool creates
 * a handler for each use and releases it after, so it works under either.
 */
public class TagPool extends TagHandlerPool {

    public Tag get(Class handlerClass) throws JspException {
        try {
            return (Tag) handlerClass.newInstance();
        }
        catch (Exception e) {
            throw new JspException(e.toString());
        }
    }

    public void reuse(Tag handler) {
        handler.release();
    }

    public void release() {
    }
}
