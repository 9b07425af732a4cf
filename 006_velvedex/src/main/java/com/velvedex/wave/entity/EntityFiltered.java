/*
 * Entity whose filter is a stored string, set at construction or through setFilter, rather than
 * derived from other entities. It also keeps a default data source and a filter name through plain
 * accessors. It writes itself as an entity line that EntityLoaderType1 parses back.
 */
package com.velvedex.wave.entity;

public class EntityFiltered extends EntityNode
{
  String filter;

  EntityResource er;

  String _defaultDataSource;

  String _filterName;

  public EntityFiltered(String[] path,
                        EntityResource er,
                        String name,
                        String filter,
                        String view,
                        String metricLabel,
                        String metricShow,
                        String metricOf,
                        String group,
                        int storeType)
  {
    super(path, er, name, view, metricLabel, metricShow, metricOf, group,storeType);
    this.er = er;
    this.filter = filter;
  }

  public EntityFiltered(String[] path,
                        EntityResource er,
                        String name,
                        String filter,
                        String view,
                        String metricLabel,
                        String metricShow,
                        String metricOf,
                        int storeType)
  {
    super(path, er, name, view, metricLabel, metricShow, metricOf, storeType);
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

  /**
   * Nothing to compute here, because getFilter returns the stored string directly.
   */
  void generateFilter()
  {
  }

  public String getFilter()
  {
    return filter;
  }

  /**
   * Emits an entity line with the name, filter and the three metric attributes, adding view only
   * when one is set; EntityLoaderType1 reads the same attribute names and uses Metric, Average and
   * Severity when a metric attribute is absent.
   */
  public String getWritable()
  {
    String returnable = new String();
    if (getView() != null)
    	returnable = "entity(name=\"" + getName() + "\",view=\"" + getView() + "\",filter=\"" +
    	        getFilter() + "\",metriclabel=\"" + _metricLabel + "\",metricshow=\"" + _metricShow +
    	        "\",metricof=\"" + _metricOf + "\")";
    else
    	returnable = "entity(name=\"" + getName() + "\",filter=\"" +
	        getFilter() + "\",metriclabel=\"" + _metricLabel + "\",metricshow=\"" + _metricShow +
	        "\",metricof=\"" + _metricOf + "\")";

    return returnable;
  }
}
