// Stand-in for the host console framework's adapter type (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import candle.fw.model.PBasedModel;

/** A kind of adapter the console offers, described by its registration record. */
public class AdapterType
{
    private final PBasedModel record_;

    public AdapterType(PBasedModel record)
    {
        record_ = record;
    }

    public String getName()
    {
        return record_.getName();
    }
}
