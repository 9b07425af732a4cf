// Stand-in for the host console framework's traced function (candle.kjr.trace); not the vendor's code.
package candle.kjr.trace;

import java.util.logging.Level;

/** One traced method call, made by Unit.entry. */
public class Function
{
    private final Unit unit;
    private final String method;

    Function(Unit unit, String method)
    {
        this.unit = unit;
        this.method = method;
    }

    public void exit()
    {
        unit.logger.log(Level.FINER, "exit {0}", method);
    }

    public boolean isTracing(classOf kind)
    {
        return unit.logger.isLoggable(kind.level);
    }

    public void print(String message)
    {
        unit.logger.log(Level.INFO, method + ": " + message);
    }

    public void print(Exception e, boolean stack)
    {
        unit.logger.log(Level.WARNING, method + ": " + e, stack ? e : null);
    }
}
