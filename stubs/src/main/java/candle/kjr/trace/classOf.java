// Stand-in for the host console framework's trace classes (candle.kjr.trace); not the vendor's code.
package candle.kjr.trace;

import java.util.logging.Level;

/** Class of a trace message, mapped onto a java.util.logging level. */
public class classOf
{
    public static final classOf Error = new classOf(Level.SEVERE);

    final Level level;

    private classOf(Level level)
    {
        this.level = level;
    }
}
