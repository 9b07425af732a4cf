package com.velvedex.wave.editor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps keys and elements in the order they were added, so that
 * Enumerations of elements and keys maintain that order.
 */
public class OrderedDictionary {
    Vector _keys;
    Vector _elements;

    /**
     * Return the enumeration of keys in their added order
     */
    public Enumeration keys() {
        return _keys.elements();
    }

    /**
     * Return the enumeration of elements in the order which their keys were added
     */
    public Enumeration elements() {
        return _elements.elements();
    }

    /**
     * Add an element in an ordered map
     */
    public void put(Object key, Object value) {
        // Keys and elements must stay in step by index, so both vectors are only ever appended
        // together.
        _keys.addElement(key);
        _elements.addElement(value);
    }

    public OrderedDictionary() {
        _keys = new Vector();
        _elements = new Vector();
    }
}
