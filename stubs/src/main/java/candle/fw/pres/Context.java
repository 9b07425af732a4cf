// Stand-in for the host console framework's navigation context (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import candle.fw.model.PropertySet;

/** Properties of the place the console's navigator is at. */
public class Context extends PropertySet
{
}
