// Stand-in for the host console framework's model object (candle.fw.model); not the vendor's code.
package candle.fw.model;

/** A typed, named property set of the console's model (a record of some domain). */
public class PBasedModel extends PropertySet
{
    /** Told of property changes of a model. */
    public interface Listener
    {
        void propertyAdded(PBasedEvent e);

        void propertyRemoved(PBasedEvent e);

        void propertyChanged(PBasedEvent e);
    }

    private final String domain_;
    private final String type_;
    private final String name_;

    public PBasedModel(String type)
    {
        this(null, type, null);
    }

    public PBasedModel(String domain, String type, String name)
    {
        domain_ = domain;
        type_ = type;
        name_ = name;
    }

    /** The class name of the object this model describes. */
    public String getType()
    {
        return type_;
    }

    public String getName()
    {
        return name_;
    }

    public void putProperty(String name, boolean value)
    {
        putProperty(name, Boolean.valueOf(value));
    }
}
