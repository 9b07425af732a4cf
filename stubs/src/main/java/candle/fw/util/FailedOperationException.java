// Stand-in for the host console framework's failure exception (candle.fw.util); not the vendor's code.
package candle.fw.util;

/** Thrown by an adapter when the operation the console asked of it failed. */
public class FailedOperationException extends Exception
{
    public FailedOperationException()
    {
    }
}
