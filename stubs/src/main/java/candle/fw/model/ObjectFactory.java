// Stand-in for the host console framework's object factory (candle.fw.model); not the vendor's code.
package candle.fw.model;

/** Makes the object a model record describes: an instance of the record's type, given the record. */
public class ObjectFactory
{
    public static Object make(PBasedModel record) throws Exception
    {
        return Class.forName(record.getType()).getConstructor(new Class[] { PBasedModel.class })
            .newInstance(new Object[] { record });
    }
}
