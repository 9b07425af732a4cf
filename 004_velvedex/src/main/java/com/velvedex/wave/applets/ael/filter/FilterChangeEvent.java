/*
 * Carries the name of a changed filter and the object that reported it;
 * FilterManager.filterUpdated passes itself as that object.
 */
package com.velvedex.wave.applets.ael.filter;

public class FilterChangeEvent
{
    protected String _name = null;
    protected Object _source = null;

    public FilterChangeEvent(String name, Object source)
    {
	_name = name;
	_source = source;
    }

    public String getFilterName()
    {
	return _name;
    }

    public Object getSource()
    {
	return _source;
    }

}
