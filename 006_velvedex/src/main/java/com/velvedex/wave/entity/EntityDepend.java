/*
 * Represents an entity whose filter is built from other entities, named in depends. resolve must
 * run first: it looks each name up through the EntityResource, checks for cycles, and fills nodes
 * in the same order as depends. After that, getFilter builds the combined filter once from the
 * nodes' filters and caches it in _filter. When a dependency reports a change, stateChanged puts
 * that node into its slot, rebuilds the filter at once and wakes this node's own listeners.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.Utility;

import javax.swing.event.ChangeEvent;

public class EntityDepend extends EntityNode implements EntityNodeChangeListener
{
  /**
   * Names of the entities this one depends on, in order; once resolve has run, the same index in
   * nodes holds the matching node.
   */
  String[] depends;

  EntityNode[] nodes;

  EntityResource er = null;

  /**
   * Set while resolve walks this entity's dependencies; finding it already set means the walk has
   * come back here through a cycle.
   */
  boolean cref = false;

  boolean resolved = false;

  /**
   * Guards the lazy first computation of _filter in generateFilter.
   */
  Object _filterLock = new Object();

  String _filter = null;

  public EntityDepend(String[] path,
                      EntityResource er,
                      String name,
                      String[] depends,
                      String view,
                      String metricLabel,
                      String metricShow,
                      String metricOf,
                      String group,
                      int storeType)
  {
    super(path, er, name, view, metricLabel, metricShow, metricOf, group,storeType);
    this.er = er;
    this.depends = depends;
  }

  public EntityDepend(String[] path,
                      EntityResource er,
                      String name,
                      String[] depends,
                      String view,
                      String metricLabel,
                      String metricShow,
                      String metricOf,
                      int storeType)
  {
    super(path, er, name, view, metricLabel, metricShow, metricOf, storeType);
    this.er = er;
    this.depends = depends;
  }

  public String[] getDependencies()
  {
    return depends;
  }

  /**
   * Joins the dependency names with |, so {a, b} gives a|b, and emits an entitylist line that has
   * a view attribute only when a view is set; EntityLoaderType1 reads this line back and splits
   * list on |.
   */
  public String getWritable()
  {
    String dependencies = new String();
    for (int i = 0; i < depends.length; i++)
    {
      if (i < depends.length - 1)
        dependencies = dependencies + depends[i] + "|";
      else
        dependencies = dependencies + depends[i];
    }
    String returnable = new String();
    if (getView() != null)
    	returnable = "entitylist(name=\"" + getName() + "\",view=\""+getView() +
	            "\",list=\"" + dependencies + "\",metriclabel=\"" + _metricLabel + "\",metricshow=\"" +
	            _metricShow + "\",metricof=\"" + _metricOf + "\")";
    else
    	returnable = "entitylist(name=\"" + getName() + "\",list=\"" + dependencies + "\",metriclabel=\"" + _metricLabel +
	            "\",metricshow=\"" + _metricShow + "\",metricof=\"" + _metricOf + "\")";
    return returnable;
  }

  /**
   * Needs a successful resolve first: the first call builds the filter from nodes, and later calls
   * return the cached text until a change event replaces it.
   */
  public String getFilter()
  {
    generateFilter();
    return _filter;
  }

  /**
   * Swaps in the changed dependency by name and rebuilds the filter at once rather than lazily,
   * and only then wakes listeners, so they read the new text; a source that is not a dependency is
   * ignored.
   */
  public void stateChanged(EntityNodeChangeEvent event)
  {
    EntityNode entity = (EntityNode) event.getSource();
    //find entity // get new filter
    int location = -1;
    String entityName = entity.getName();
    location = getLocation(entityName);
    if (Utility.debug())
    {
      Utility.debug(20, "EntityDepend:" + name +
                    " stateChanged: location : " + location);
    }
    if (location == -1)
      return;
    /* replace the entity in the slot at location with argument entity */
    nodes[location] = entity;
    if (Utility.debug())
    {
      Utility.debug(20, "EntityDepend:" + name +
                    " stateChanged:generating new filter..");
    }
    _filter = updateFilter();
    if (Utility.debug())
    {
      Utility.debug(20, "EntityDepend:" + name +
                    " new filter is " + _filter);
      Utility.debug(20, "EntityDepend:" + name +
                    " stateChanged:generating waking up listners....");
    }
    wakeUpListeners();
  }

  /**
   * Returns the name's index in depends, or -1 for a null name or before resolve has created
   * nodes; after resolve, nodes.length equals depends.length, so the loop bound fits depends.
   */
  protected int getLocation(String dependsName)
  {
    if (dependsName == null)
      return ( -1);
    if (nodes != null)
    {
      int len = nodes.length;
      for (int i = 0; i < len; i++)
        if (dependsName.equals(depends[i]))
          return ( i);
    }
    return ( -1);
  }

  public void stateChanged(javax.swing.event.ChangeEvent e)
  {
    throw new UnsupportedOperationException();
  }

  void generateFilter()
  {
    synchronized (_filterLock)
    {
      if (_filter == null)
      {
        _filter = updateFilter();
        if (Utility.debug())
        {
          Utility.debug(20, "EntityDepend:" + name +
                        " generateFilter: new filter for :" + name + " is: " +
                        _filter);
        }
      }
    }
  }

  /**
   * Wraps each non-empty child filter in parentheses and joins them with or: children with x=1, an
   * empty filter and y=2 give " ( x=1 )  or  ( y=2 ) ". No non-empty filters give an empty string.
   */
  private String updateFilter()
  {
    if (Utility.debug())
    {
      Utility.debug(20, "EntityDepend:" + name +
                    " updateFilter():....");
    }
    int len = nodes.length;
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < len; i++)
    {
      String tmp = nodes[i].getFilter();
      if (tmp == null || "".equals(tmp))
        continue;
      if (Utility.debug())
      {
        Utility.debug(20, "EntityDepend:" + name +
                      " updateFilter(): node[ i ] is : " +
                      nodes[i].getName() + " with filter: " + tmp);
      }
      // join the non-empty filters with "or"
      if (b.length() > 0)
        b.append(" or ");
      b.append(" ( ").append(tmp).append(" ) ");
    }
    return b.toString();
  }

  /**
   * Looks up every dependency first and fails on the first unknown name, then resolves each in
   * turn. cref is set before recursing, so if A depends on B and B on A, B's call back into A
   * finds cref set and throws ENTITY_CIRCULAR. Once resolved is set, later calls return at once,
   * so a dependency shared by several entities is checked only once.
   */
  public boolean resolve() throws EntityException
  {
    if (Utility.debug())
      Utility.debug(4, "Checking resolution for: " + name);
    if (resolved)
      return ( resolved); // short-cut.
    if (cref)
    {
      Utility.debug(4, "Circular reference detected in " + name);
      throw new EntityException("Circular reference detected in " + name,
                                EntityException.ENTITY_CIRCULAR);
    }
    cref = true;
    // okay, now check the other entities.
    int len = depends.length;
    nodes = new EntityNode[len];
    for (int t = 0; t < len; t++)
    {
      EntityNode tmp = er.getEntityFromMap(depends[t]);
      if (tmp != null)
        nodes[t] = tmp;
      else
      {
        Utility.debug(4, "No dependency " + depends[t] +
                      " exists for entity " + name);
        // This constructor leaves the type at 0, which is ENTITY_CORRUPT.
        throw new EntityException("No dependency " +
                                  (depends[t] == null ? "" : depends[t]) +
                                  " exists for entity " + name);
      }
    }
    for (int s = 0; s < len; s++)
    {
      if (!nodes[s].resolve())
      {
        Utility.debug(4, "Unable to resolve " + depends[s] +
                      " within entity " + name);
        throw new EntityException("Unable to resolve " +
                                  (depends[s] == null ? "" : depends[s]) +
                                  " within entity " + name);
      }
    }
    resolved = true;
    cref = false;
    return ( resolved);
  }
}
