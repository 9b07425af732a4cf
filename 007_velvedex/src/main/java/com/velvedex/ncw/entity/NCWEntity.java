package com.velvedex.ncw.entity;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.entity.EntityNode;

/**
 *
 * NCWEntity represents a virtual construct within the NCW system
 * for which metrics can be calculated and status information fetched.
 * Its properties are populated from a backing EntityNode.
 *
 */
public class NCWEntity extends Nova implements NCWEntityConstants
{

  protected EntityNode _source = null;


  /**
   * Creates an element of type "entity" stamped with its creation time.
   */
  public NCWEntity()
  {
    super("entity");
    setProperty(NCW_CREATION_TIME, NCWTimeProvider.getInstance().getCurrentTimeAsString());
  }

  /**
   * Stores the node and copies its name, group, view and filter into properties; a null entity
   * throws before anything is set, and a null group is stored as "default".
   */
  public void setSource(EntityNode entity)
  {
    _source = entity;
    setProperty(NCW_ENTITY_NAME, entity.getName());
    String group = _source.getGroup();
    // The group is read through _source, which was assigned just above, so the assignment must
    // stay first.
    group = ((group == null) ? NCW_DEFAULT_GROUP_NAME : group);
    setProperty(NCW_GROUP, group);
    setProperty(NCW_VIEW_NAME, entity.getView());
    setProperty(NCW_SQL, entity.getFilter());
  }

  /**
   * Returns the EntityNode last passed to setSource, or null if it was never set.
   */
  public Object getSource()
  {
    return _source;
  }


}
