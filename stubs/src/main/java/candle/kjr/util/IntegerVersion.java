// Stand-in for the host console framework's integer version (candle.kjr.util); not the vendor's code.
package candle.kjr.util;

/** A version held as one integer. */
public class IntegerVersion implements Versioned
{
    private final Integer version_;

    public IntegerVersion(int version)
    {
        version_ = new Integer(version);
    }

    public Object getVersion()
    {
        return version_;
    }

    /** Negative, zero or positive as this version is lower than, equal to or higher than the target. */
    public int compareVersion(Object targetVersion)
    {
        return version_.compareTo(Integer.valueOf(targetVersion.toString()));
    }
}
