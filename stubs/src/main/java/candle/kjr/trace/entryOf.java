// Stand-in for the host console framework's trace kinds (candle.kjr.trace); not the vendor's code.
package candle.kjr.trace;

/** Kind of a traced method entry. */
public class entryOf
{
    public static final entryOf Public = new entryOf("public");
    public static final entryOf Private = new entryOf("private");

    final String name;

    private entryOf(String name)
    {
        this.name = name;
    }
}
