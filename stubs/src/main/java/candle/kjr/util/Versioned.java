// Stand-in for the host console framework's versioned type (candle.kjr.util); not the vendor's code.
package candle.kjr.util;

/** Something that carries a version and compares it with another. */
public interface Versioned
{
    Object getVersion();

    int compareVersion(Object targetVersion);
}
