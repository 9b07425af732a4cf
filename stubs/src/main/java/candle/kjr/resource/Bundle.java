// Stand-in for the host console framework's resource bundle (candle.kjr.resource); not the vendor's code.
package candle.kjr.resource;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/** A named bundle of the console over a Java resource bundle loaded by its class or file name. */
public class Bundle
{
    private final String id_;
    private final ResourceBundle resources_;
    private final Vector loaders_ = new Vector();

    public Bundle(String id, String name, Locale locale)
    {
        id_ = id;
        resources_ = ResourceBundle.getBundle(name, locale);
    }

    public String getId()
    {
        return id_;
    }

    /** Loaders of non-text resources (images, panels); the text lookup does not use them. */
    public void addResourceLoader(Object loader)
    {
        loaders_.addElement(loader);
    }

    public String getString(String key)
    {
        return resources_.getString(key);
    }
}
