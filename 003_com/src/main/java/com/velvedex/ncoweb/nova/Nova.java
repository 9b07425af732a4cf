package com.velvedex.ncoweb.nova;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A node of the data tree the server, the applets and the stores pass around: a type name,
 * named properties (kept in the order they were first set) and an ordered list of child Novas.
 */
public class Nova implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The classes of a Nova tree as the servlets write it: the Novas with their vectors and tables,
     * and the property values they set (strings, numbers, booleans, lists and arrays of them).
     * A reader admits only these (see FilteredObjectInputStream).
     */
    public static final Class[] STREAM_CLASSES = {Nova.class, Vector.class, Hashtable.class, Object[].class,
        ArrayList.class, String[].class, Integer[].class, Number.class, Integer.class, Long.class, Double.class,
        Float.class, Boolean.class};

    protected String _type;

    protected Vector _propertyNames = new Vector();

    protected Hashtable _properties = new Hashtable();

    protected Vector _children = new Vector();

    public Nova()
    {
        this("");
    }

    public Nova(String type)
    {
        _type = type;
    }

    public String getType()
    {
        return _type;
    }

    public void setType(String type)
    {
        _type = type;
    }

    /** Sets a property; a null value removes it (a Hashtable holds no nulls). */
    public void setProperty(String name, Object value)
    {
        if (value == null)
        {
            removeProperty(name);
            return;
        }
        if (!_properties.containsKey(name))
            _propertyNames.addElement(name);
        _properties.put(name, value);
    }

    public Object getProperty(String name) throws NoSuchItemException
    {
        Object value = _properties.get(name);
        if (value == null)
            throw new NoSuchItemException(name);
        return value;
    }

    /** The property value, or the given default when the property is not set. */
    public Object getProperty(String name, Object defaultValue)
    {
        Object value = _properties.get(name);
        return value == null ? defaultValue : value;
    }

    /** The property value, or null when the property is not set. */
    public Object getAttributeValueByName(String name)
    {
        return _properties.get(name);
    }

    /** The property as an attribute node, or null when the property is not set. */
    public NPathAttribute getAttributeByName(String name)
    {
        Object value = _properties.get(name);
        return value == null ? null : new NPathAttribute(this, name, value);
    }

    public void removeProperty(String name)
    {
        _properties.remove(name);
        _propertyNames.removeElement(name);
    }

    /** The property names in the order they were set (a snapshot). */
    public Enumeration getPropertyNames()
    {
        return ((Vector)_propertyNames.clone()).elements();
    }

    public void addNova(Nova child)
    {
        _children.addElement(child);
    }

    public void addNovaAt(Nova child, int index)
    {
        _children.insertElementAt(child, index);
    }

    /** Inserts child just before the existing child before. */
    public void addBeforeNova(Nova before, Nova child) throws ValueExistsException
    {
        if (_children.contains(child))
            throw new ValueExistsException("Nova " + child.getType() + " is already a child of " + _type);
        int index = _children.indexOf(before);
        _children.insertElementAt(child, index < 0 ? _children.size() : index);
    }

    public Nova getNovaAt(int index)
    {
        return (Nova)_children.elementAt(index);
    }

    public void setNovaAt(int index, Nova child)
    {
        _children.setElementAt(child, index);
    }

    public void removeNova(Nova child) throws NoSuchItemException
    {
        if (!_children.removeElement(child))
            throw new NoSuchItemException("Nova " + child.getType() + " is not a child of " + _type);
    }

    public void removeNovaAt(int index)
    {
        _children.removeElementAt(index);
    }

    public int getNovaCount()
    {
        return _children.size();
    }

    public int getChildrenCount()
    {
        return _children.size();
    }

    /** The children (a snapshot, so callers may remove children while walking it). */
    public Enumeration getNova()
    {
        return ((Vector)_children.clone()).elements();
    }

    public List getChildrenSet()
    {
        return new ArrayList(_children);
    }

    /** The children of the given type, in order. */
    public List getChildrenByName(String type)
    {
        List list = new ArrayList();
        for (int i = 0; i < _children.size(); i++)
        {
            Nova child = (Nova)_children.elementAt(i);
            if (type.equals(child.getType()))
                list.add(child);
        }
        return list;
    }

    /** A deep copy of the tree; property values are shared. */
    public Nova copy() throws CloneNotSupportedException
    {
        Nova copy = new Nova(_type);
        for (int i = 0; i < _propertyNames.size(); i++)
        {
            String name = (String)_propertyNames.elementAt(i);
            copy.setProperty(name, _properties.get(name));
        }
        for (int i = 0; i < _children.size(); i++)
            copy.addNova(((Nova)_children.elementAt(i)).copy());
        return copy;
    }

    public String toString()
    {
        return new WAVEDataStorer().storeString(this);
    }
}
