/*
 * Creates, replaces and registers entity nodes in a name-keyed table that the caller owns and
 * passes to the constructor, along with a resource and a map of groups. Filtered entities are
 * built from a filter string checked with NCWOSUtils, and dependent entities are built from a list
 * of other entity names. Each new or rebuilt node goes through place, which adds it to its named
 * group when that group exists and always puts it in the table; clean undoes both. The add and
 * modify methods are synchronized on the factory, so they run one at a time against each other.
 * The short overloads fill in "<default>" or the entity's current group and delegate; a modify
 * carries the old node's dependee map over to the replacement.
 */
package com.velvedex.wave.entity;

import com.velvedex.ncw.datasource.NCWOSUtils;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Factory to be used to create new Entities and modify existing Entities
 */
class WaveEntityFactory implements EntityFactory, EntityMessages,EntityConstants
{
    /**
     * Maps entity name to EntityNode and is the same object the caller passed in, so every place
     * and clean here changes the caller's view as well.
     */
    protected Hashtable _entities          = null;
    protected EntityResource _entityResource = null;
    /**
     * Maps group name to EntityGroup and may be null, in which case place and clean only touch
     * _entities.
     */
    protected Map _groups                    = null;
    /**
     * Store type used when an add method is called with storeType -1; it starts at 0 until
     * setDefaultStoreOption changes it.
     */
    protected int _defaultStore              = 0;

    /**
     *
     * @param   entities    Hashtable which holds the map of entities
     */
    WaveEntityFactory(Hashtable entities, EntityResource resource, Map groups)
    {
        _entities       = entities;
        _entityResource = resource;
        _groups         = groups;
    }

    public int getDefaultStoreOption()
    {
        return _defaultStore;
    }

    /**
     * Only affects later add calls that pass -1; the modify methods pass their storeType through
     * unchanged.
     */
    public void setDefaultStoreOption(int storeOption)
    {
        _defaultStore = storeOption;
    }

    public EntityGroup getNewEntityGroup(String name, String paths[])
    {
        // The group is built but not put into _groups here, and place only finds groups already in
        // that map.
        return new EntityGroup(name,paths,_entityResource);
    }

    /**
     *  Allows creation of new Filtered Entities
     *
     *  @param    entityName    - the name of the Entity
     *  @param    filter        - the filter string
     *  @param    metricLabel   - the Name for this Metric
     *
     *  @exception    CantModifyEntityException
     *  @exception    EntityException
     *
     *  @return    EntityChange - An EntityChange holding the new EntityNode
     */
    public synchronized EntityChange addEntity( String[] path, String entityName,
                                                String filter,  String label,
                                                String metricLabel, String metricShow, String metricOf,
                                                String group,
                                                boolean  save, int storeType, boolean isTransient )
        throws CantModifyEntityException,
               EntityException
    {
        EntityChange  change    = new EntityChange();
        EntityFiltered entity    = null;

        // Both name and filter must be non-null; an empty filter string is accepted here.
        if ( (entityName != null) && (filter != null) )
        {
            // The name check is skipped for transient entities, so a transient entity can carry a
            // name that the non-transient path would reject.
            if (isTransient == false && Utility.validateNameString(entityName) == false )
                throw new EntityException("An Entity name can only contain alpha-numeric, '_' and '.' characters.");

            // The parse check runs only for a non-empty filter, so "" reaches EntityFiltered
            // without being parsed.
            if (filter != null && filter.length() != 0 && !NCWOSUtils.validateFilter(filter,null))
            {
                throw new EntityException("Unable to parse filter: " + filter);
            }

            // Names are unique across the whole table, not per group, so a name already used in
            // any group is rejected with CantModifyEntityException.
            if ( !_entities.containsKey(entityName) )
            {
                // -1 means "use the factory default": with setDefaultStoreOption(2), a storeType
                // of -1 becomes 2, while 0 or any other value is kept as given.
                if ( storeType == -1 )
                    storeType = getDefaultStoreOption();

                entity = new EntityFiltered(path, _entityResource,
                    entityName, filter,
                    label,      metricLabel,      metricShow, metricOf,
                    group, storeType );


                entity.setIsTransient(isTransient);
                // If the group name is not in _groups, the node is still added to the table but
                // belongs to no group object.
                place(entityName,group,(EntityNode)entity);

                change.setNode(entity);

                // Logs only when debugging is on at level 30 or above; it is called inside the
                // lock, after the node is already in the table.
                dumpEntityInfo();
            }
            else
            {
                EntityNode node = (EntityNode)_entities.get(entityName);
                throw new CantModifyEntityException("That entity exists you cant overwrite it");
            }
        }
        else
            throw new EntityException("A name and filter must be specified to create a new filtered entity");

        return change;
    }

    /**
     *  Allows creation of new Dependent Entities
     *
     *  @param    depends       - the names of the Entities depended on
     *  @param    metricLabel   - the Name for this Metric
     *
     *  @exception    CantModifyEntityException
     *  @exception    EntityException
     *
     *  @return    EntityChange - An EntityChange holding the new EntityNode
     */
    public synchronized EntityChange addEntity( String[] path, String entityName, String depends[], String expr,
                                                String metricLabel, String metricShow, String metricOf,
                                                String group,
                                                boolean  save, int storeType, boolean isTransient )
        throws CantModifyEntityException,
               EntityException
    {
        EntityDepend newEntity = null;
        EntityChange change = new EntityChange();

        // The name is always checked here, even for transient entities. The depends entries
        // themselves are not checked on this path; empty entries are rejected only by the
        // dependent modifyEntity.
        if ( (entityName != null) && (depends != null) )
        {
            if (Utility.validateNameString(entityName) == false)
                throw new EntityException("An Entity name can only contain alpha-numeric, '_' and '.' characters.");

            if ( !_entities.containsKey(entityName) )
            {
                if ( storeType == -1 )
                    storeType = getDefaultStoreOption();

                // Unlike the dependent modifyEntity, this path does not call resolve or
                // generateFilter before the node is placed.
                newEntity = new EntityDepend( path, _entityResource, entityName, depends,
                                              expr, metricLabel, metricShow, metricOf,
                                              group, storeType );

                newEntity.setIsTransient(isTransient);
                place(entityName,group,(EntityNode)newEntity);

                change.setNode(newEntity);
                // Only the dependent add records depends on the change; the filtered add sets just
                // the node.
                change.setDepends(depends);

                dumpEntityInfo();
            }
            else
            {
                EntityNode node = (EntityNode)_entities.get(entityName);
                throw new CantModifyEntityException("That entity exists you cant overwrite it");
            }
        }
        else
            throw new EntityException("A name and a list of dependents must be specified to create a new dependent entity");

        return change;
    }

    public synchronized EntityChange modifyEntity(String[] path,
                                                  String entityName,
                                                  String filter,
                                                  String label,
                                                  String metricLabel,
                                                  String metricShow,
                                                  String metricOf,
                                                  String group,
                                                  int    storeType,
                                                  boolean isTransient)
        throws NoSuchEntityException, EntityException
    {
        String[]  basePath  = null;
        Map      listeners = null;
        EntityNode entity    = null;
        EntityChange          change    = new EntityChange();

        if ( (entityName != null) && (filter != null) )
        {
            // Filters that contain a newline go through Utility.uniformWhitespace before parsing.
            // Unlike the filtered add, an empty filter is still parsed here.
            if ( filter.indexOf("\n") != -1 )
                filter = Utility.uniformWhitespace(filter);
            if (!NCWOSUtils.validateFilter(filter,null))
            {
                throw new EntityException("Unable to parse filter: " + filter);
            }

            // get the old one from the hashtable
            EntityNode en = (EntityNode)_entities.get(entityName);
            // The existence check comes after filter validation, so a bad filter on a missing name
            // reports the parse error rather than NoSuchEntityException.
            if (en == null)
                throw new NoSuchEntityException("No entity called " + entityName);

            // if we havent been passed a path to build from, use the existing
            // paths one
            basePath  = ( path == null ? en.getGroupPath() : path);
            // The old node's dependee map goes on the change here and on the new node at the end,
            // so entities listening to the old node stay attached to the replacement.
            listeners = en.getDependees();
            change.setListeners(listeners);

            // create a new entity from all the info again
            entity = new EntityFiltered( basePath, _entityResource,
                                      entityName, filter, label, 
                                      metricLabel, metricShow, metricOf,
                                      group, storeType );

            ((EntityFiltered)entity).setIsTransient(isTransient);

            // The old group must be read before clean removes the table entry; after that,
            // getGroup would return "<default>".
            String oldGroup = getGroup(entityName);
            boolean groupChanged = false;

            // group must not be null here. The short overload passes the current group, so it
            // always takes the unchanged branch below.
            if (! group.equals(oldGroup))
            {
                groupChanged = true;

                // remove from its old group
                clean(entityName,oldGroup);

                // Transient entities are not saved. For the rest, the old group is saved after
                // removal so its stored members no longer include the entity; an IOException is
                // only logged at debug level 5 and the change still goes ahead.
                if (!isTransient)
                {
                    // have to save the old group to get rid of the entity
                    EntityGroup savee = (EntityGroup)_groups.get(oldGroup);
                    if (savee != null)
                    try { savee.save(); } catch (IOException ioe )  { Utility.debug(5,"WaveEntityFactory:modifyEntity( filtered ):io exception on save."); }
                }

                // Add it to the new one
                place(entityName,group,entity);
            }

            // Same group: the old node is removed and the new one placed under the same name, so
            // the table and the group end up holding only the replacement.
            if (!groupChanged)
            {
                clean(entityName,group);

                place(entityName,group,entity);
            }

            entity.setListenerMap(listeners);

            change.setNode(entity);
        }
        else
            throw new EntityException("A name and filter must be specified to modify a filtered entity");

        return change;
    }

    
    /**
     * Adds the node to the named group only when both the group map and that group exist, then
     * always puts it in the table, replacing any node already stored under that name.
     */
    private void place(String entityName,String groupName, EntityNode node)
    {
        if (_groups != null)
        {
            EntityGroup group = (EntityGroup)_groups.get(groupName);
    
            if (group != null)
            {
                group.addMember(entityName,node);
            }
        }

        _entities.put(entityName,node);
    }

    /**
     * Mirror of place: removes the name from its group when that group is found, and always
     * removes it from the table.
     */
    private void clean(String entityName,String groupName)
    {
        if (_groups != null)
        {
            EntityGroup group = (EntityGroup)_groups.get(groupName);
            if (group != null) group.removeMember(entityName);
        }

        _entities.remove(entityName);
    }
    

    /**
     *  Used to modify an exisiting Dependent Entity
     *
     *  @param   entityName    - the name of the Entity
     *  @param   depends       - the Entities it depends on
     *  @param   metricLabel   - the Name for this Metric
     *
     *  @exception    NoSuchEntityException
     *  @exception    CantModifyEntityException
     *  @exception    EntityException
     *
     *  @return    EntityChange - An EntityChange holding the new EntityNode
     */
    public synchronized EntityChange modifyEntity(String[] path,
                                                  String  entityName,
                                                  String  depends[],
                                                  String  label,
                                                  String  metricLabel,
                                                  String  metricShow,
                                                  String  metricOf,
                                                  String  group,
                                                  int     storeType,
                                                  boolean isTransient)
        throws NoSuchEntityException,
               CantModifyEntityException,
               EntityException
    {
        String[]  basePath  = null;
        EntityChange          change    = new EntityChange();
        Map      listeners = null;

        // The name and its existence are checked before the depends list, so a missing entity is
        // reported ahead of a bad list.
        if ( entityName == null)
        {
            throw new NoSuchEntityException("No entity specified");
        }  

        EntityNode en = (EntityNode)_entities.get(entityName);
        if (en == null)
            throw new NoSuchEntityException("No entity called " + entityName);

        if ( depends == null )
        {
            throw new EntityException("A list of dependant entities must be provided in order to modify a dependent entity");
        }
        else
        {
            // Check for null arguments
            for ( int i = 0; i < depends.length; i ++ )
            {
                // Each dependency name must be non-null and non-empty; for example, {"a", ""}
                // fails on the second entry.
                if (depends[i] == null || depends[i].length() == 0)
                {
                    throw new EntityException("Entity dependents list contains empty entries");
                }
            }
        }

        listeners = en.getDependees();
        change.setListeners(listeners);

        // if we havent been passed a path to build from, use the existing
        // paths one
        basePath  = ( path == null ? en.getGroupPath() : path);

        // The replacement is built and checked before the table is touched, so if resolve fails or
        // throws, the existing node stays in place.
        EntityDepend entitytotest =  new EntityDepend(basePath, _entityResource, entityName, depends,
                                                      label, metricLabel, metricShow, metricOf,
                                                      group, storeType );
        entitytotest.setIsTransient(isTransient);
        try
        {
            // A false result from resolve is treated as a circular dependency; generateFilter runs
            // only after resolve succeeds.
            if (!entitytotest.resolve())
                throw new CantModifyEntityException("Modification disallowed - would cause a circular dependency");

            entitytotest.generateFilter();
            
            // From here on the steps match the filtered modifyEntity: read the old group first,
            // then clean, save the old group if not transient, and place.
            String oldGroup = getGroup(entityName);
            boolean groupChanged = false;
                
            if (! group.equals(oldGroup))
            {
                groupChanged = true;
                
                // remove from its old group
                clean(entityName,oldGroup);

                if (!isTransient)
                {
                    // have to save the old group to get rid of the entity
                    EntityGroup savee = (EntityGroup)_groups.get(oldGroup);
                    // An IOException on save is only logged at debug level 5 and does not stop the
                    // move to the new group.
                    if (savee != null)
                    try { savee.save(); } catch (IOException ioe )  { Utility.debug(5,"WaveEntityFactory:modifyEntity( dependent ):io exception on save."); }
                    savee = null;
                }

                // Add it to the new one
                place(entityName,group,(EntityNode)entitytotest);
            }

            oldGroup = null;
            
            if (!groupChanged)
            {
                clean(entityName,group);

                place(entityName,group,(EntityNode)entitytotest);
            }
        }
        catch ( EntityException EntEx )
        {
            // An EntityException raised in the try block becomes a CantModifyEntityException. It
            // names a circular dependency only for the ENTITY_CIRCULAR type and corruption for any
            // other type, and the original exception is not attached.
            int exceptType = EntEx.getExceptionType();
            if ( exceptType == EntityException.ENTITY_CIRCULAR )
            {
                throw new CantModifyEntityException("Modification disallowed - " +
                                                    "would cause a circular dependency");
            }
            else
            {
                throw new CantModifyEntityException("Modification disallowed - " +
                                                    "would cause entity corruption");
            }
        }

        // The carried-over listeners are set on the new node only after it has replaced the old
        // one without error.
        entitytotest.setListenerMap(listeners);
        change.setNode(entitytotest);

        return change;
    }


    public synchronized EntityChange addEntity( String entityName, String filter, String view, String metricLabel,
                                                String metricShow, String metricOf, boolean save, int storeType,
                                                boolean isTransient )
        throws CantModifyEntityException,
               EntityException
    {
        // Short filtered add: no path, and the group is always "<default>".
        return addEntity(null, entityName, filter, view, metricLabel, metricShow, metricOf, "<default>", save, storeType, isTransient);
    }

    public synchronized EntityChange addEntity( String entityName, String[] depends, String view, String metricLabel,
                                                String metricShow, String metricOf,
                                                boolean save, int storeType, boolean isTransient )
        throws CantModifyEntityException,
               EntityException
    {
        // Short dependent add: no path, and the group is always "<default>".
        return addEntity( null, entityName, depends, view, metricLabel, metricShow, metricOf, "<default>", save, storeType, isTransient );
    }


    public synchronized EntityChange modifyEntity(String entityName,
                                                  String filter,
                                                  String label,
                                                  String metricLabel,
                                                  String metricShow,
                                                  String metricOf,
                                                  int    storeType,
                                                  boolean isTransient )
        throws NoSuchEntityException,
               EntityException
    {
        // Keeps the entity in its current group. For an unknown name this gives "<default>", and
        // the full modify then throws NoSuchEntityException once the filter parses.
        String baseGroup = getGroup(entityName);

        return modifyEntity(null, entityName, filter, label, metricLabel, metricShow, metricOf, baseGroup, storeType, isTransient );
    }


    /**
     * Returns the stored node's group, or "<default>" for a null name or a name not in the table.
     */
    private final String getGroup(String entityName)
    {
        if (entityName == null) return "<default>";

        EntityNode node = (EntityNode)_entities.get(entityName);
        
        if (node != null) return node.getGroup();

        return "<default>";
    }

    public synchronized EntityChange modifyEntity( String entityName,
                                                   String depends[],
                                                   String label,
                                                   String metricLabel,
                                                   String metricShow,
                                                   String metricOf,
                                                   int    storeType,
                                                   boolean isTransient )
        throws NoSuchEntityException,
               CantModifyEntityException,
               EntityException
    {
        
        // Keeps the dependent entity in its current group; a null name yields "<default>" and the
        // full modify throws NoSuchEntityException at its first check.
        String baseGroup = getGroup(entityName);

        return modifyEntity(null, entityName, depends, label, metricLabel, metricShow, metricOf, baseGroup, storeType, isTransient );
    }


    // For debugging purposes, just print the info out.
    public void dumpEntityInfo()
    {
        // The table is walked only when debugging is on at level 30 or above. This method is
        // public and not synchronized, while the add methods call it from inside their lock.
        if( Utility.debug() && Utility.getDebugLevel() >= 30 )
        {
            Iterator iterator = _entities.keySet().iterator();
            while( iterator.hasNext() )
            {
                String entityName = (String) iterator.next();
                // Each key is looked up again to get its node, and the log line prints the node's
                // own getName rather than the table key.
                EntityNode node = (EntityNode)_entities.get( entityName );
                Utility.debug(30,
                              "WaveEntityFactory:loaded entity: "
                              + node.getName());
            }
        }
    }

}
