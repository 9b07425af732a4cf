// Stand-in for the host console framework's trace unit (candle.kjr.trace); not the vendor's code.
package candle.kjr.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A traced unit (one class); it logs through java.util.logging under "package.name". */
public class Unit
{
    final Logger logger;
    final String revision;

    public Unit(String name, String packageName, String revision)
    {
        this.logger = Logger.getLogger(packageName + "." + name);
        this.revision = revision;
    }

    public Function entry(entryOf kind, String method)
    {
        logger.log(Level.FINER, "entry {0} {1}", new Object[] { kind.name, method });
        return new Function(this, method);
    }
}
