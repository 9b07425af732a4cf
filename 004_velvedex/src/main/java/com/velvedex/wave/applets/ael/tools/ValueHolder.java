/*
 * Maps field names to row values for a tool run, and adds a key-only copy and a readable dump.
 */
package com.velvedex.wave.applets.ael.tools;

import java.util.HashMap;
import java.util.Iterator;

public class ValueHolder extends HashMap {

    public ValueHolder() {

    }

    public ValueHolder(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Returns a new holder with the same keys but every value null, sized to this map, so it
     * serves as an empty template rather than a copy of the values.
     */
    public Object clone() {
        ValueHolder valueHolder = new ValueHolder(this.size());
        Iterator keyIter = this.keySet().iterator();

        while (keyIter.hasNext()) {
            Object nextKey = keyIter.next();
            valueHolder.put(nextKey, null);
        }
        
        return valueHolder;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Iterator keyIter = this.keySet().iterator();
        int counter = 0;

        while (keyIter.hasNext()) {
            Object keyObject = keyIter.next();
            Object valueObject = this.get(keyObject);
            String keyString = keyObject.toString();
            String valueString = null;

            if (valueObject != null) {
                valueString = valueObject.toString();
            } else {
                valueString = "null";
            }

            // Each entry becomes one line such as Key[0]=A | Value[0]=null, numbered in the map's
            // iteration order.
            buffer.append("Key[" + counter + "]=" + keyString + " | "
                    + "Value[" + counter + "]=" + valueString);
            buffer.append("\n");

            counter++;
        }

        return buffer.toString();
    }
}
