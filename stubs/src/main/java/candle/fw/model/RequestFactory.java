// Stand-in for the host console framework's request factory (candle.fw.model); not the vendor's code.
package candle.fw.model;

/** Makes requests to the console's model services. */
public class RequestFactory
{
    public static PBasedRequest makeRequest(String service, int kind, String server, Object id)
    {
        return new PBasedRequest();
    }
}
