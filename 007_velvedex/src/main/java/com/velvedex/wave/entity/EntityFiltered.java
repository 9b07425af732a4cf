/*
 * Represents an entity selected by a filter string, adding to EntityNode a default data source, a
 * filter name and a user-view flag. getWritable renders the entity as one entity(...) line: the
 * view attribute appears only when a view is set, followed by the filter and the three metric
 * attributes.
 */
package com.velvedex.wave.entity;

public class EntityFiltered extends EntityNode
{
	String			filter;

	EntityResource	er;

	String			_defaultDataSource;

	String			_filterName;

	private boolean	useUserView;

	/**
	 * Passes the group on to EntityNode; the other constructor differs only in leaving the group
	 * out.
	 */
	public EntityFiltered(String[] path, EntityResource er, String name, String filter, String view, String metricLabel, String metricShow, String metricOf, String group, int storeType)
	{
		super( path, er, name, view, metricLabel, metricShow, metricOf, group, storeType );

		this.er = er;

		this.filter = filter;
	}

	public EntityFiltered(String[] path, EntityResource er, String name, String filter, String view, String metricLabel, String metricShow, String metricOf, int storeType)
	{
		super( path, er, name, view, metricLabel, metricShow, metricOf, storeType );

		this.er = er;

		this.filter = filter;
	}

	public void setDefaultDataSource(String dataSource)
	{
		_defaultDataSource = dataSource;
	}

	public String getDefaultDataSource()
	{
		return _defaultDataSource;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	public void setFilterName(String filterName)
	{
		_filterName = filterName;
	}

	public String getFilterName()
	{
		return _filterName;
	}

	void generateFilter()
	{
	}

	public String getFilter()
	{
		return filter;
	}

	/**
	 * Builds e.g.
	 * entity(name="a",view="v",filter="f",metriclabel="Metric",metricshow="Average",metricof="Severity");
	 * with a null view the view attribute is dropped and the rest is unchanged.
	 */
	public String getWritable()
	{
		String returnable = new String();

		if (getView() != null)
		{
			returnable = "entity(name=\"" + getName() + "\",view=\"" + getView() + "\",filter=\"" + getFilter() + "\",metriclabel=\"" + _metricLabel + "\",metricshow=\"" + _metricShow + "\",metricof=\"" + _metricOf + "\")";
		}
		else
		{
			returnable = "entity(name=\"" + getName() + "\",filter=\"" + getFilter() + "\",metriclabel=\"" + _metricLabel + "\",metricshow=\"" + _metricShow + "\",metricof=\"" + _metricOf + "\")";
		}

		return returnable;
	}

	public boolean isUseUserView()
	{
		return useUserView;
	}

	public void setUseUserView(boolean useUserView)
	{
		this.useUserView = useUserView;
	}
}
