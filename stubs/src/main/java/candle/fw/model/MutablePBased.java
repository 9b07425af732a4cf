// Stand-in for the host console framework's mutable property-based object (candle.fw.model); not the vendor's code.
package candle.fw.model;

public interface MutablePBased extends PBased
{
    void putProperty(String name, Object value);
}
