// Stand-in for the host console framework's user (candle.fw.model); not the vendor's code.
package candle.fw.model;

/** A console user. The stand-in console grants its user no features. */
public class User
{
    private final String name_;

    User(String name)
    {
        name_ = name;
    }

    public String getName()
    {
        return name_;
    }

    public boolean isPermitted(String feature)
    {
        return false;
    }
}
