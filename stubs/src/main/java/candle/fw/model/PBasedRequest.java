// Stand-in for the host console framework's model request (candle.fw.model); not the vendor's code.
package candle.fw.model;

/**
 * A request to one of the console's model services, with its constraints. The stand-in console
 * runs no model services, so an executed request yields an empty property set.
 */
public class PBasedRequest
{
    private final PropertySet constraints_ = new PropertySet();
    private PBased result_ = null;

    public void putConstraint(String name, Object value)
    {
        constraints_.putProperty(name, value);
    }

    public void execute()
    {
        result_ = new PropertySet();
    }

    public PBased getResult()
    {
        return result_;
    }
}
