// Stand-in for the host console framework's adapter (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

/** A piece of the console's user interface, placed by the console inside a parent adapter. */
public class Adapter
{
    private static int count_ = 0;

    /** Number of this adapter among those the console made. */
    protected final int adapterID = ++count_;

    private Adapter parent_ = null;

    /** The Swing component that shows this adapter; none in the base. */
    public Object getComponent()
    {
        return null;
    }

    public Adapter getParent()
    {
        return parent_;
    }

    /** Called by the console when it places this adapter inside another one. */
    public void setParent(Adapter parent)
    {
        parent_ = parent;
    }

    /** The adapter holding this one. */
    public Adapter getParentContainer()
    {
        return parent_;
    }

    public void cleanup()
    {
        parent_ = null;
    }
}
