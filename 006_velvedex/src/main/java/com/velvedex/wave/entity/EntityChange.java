package com.velvedex.wave.entity;

import java.util.Map;

/**
 * Entity change.
 */
public class EntityChange
{
    /**
     * Entity node.
     */
    protected EntityNode _node = null;

    /**
     * Entities this entity depends on.
     */
    protected String[] _depends = null;

    /**
     * Entity listeners.
     */
    protected Map _listeners = null;

    /**
     * Get entity node.
     *
     * @return Entity node
     */
    public EntityNode getNode()
    {
        return _node;
    }


    /**
     * Set entity node.
     *
     * @param node  Entity node
     */
    public void setNode(EntityNode node) {
        _node = node;
    }

    /**
     * Get entities this entity depends on.
     *
     * @return Dependencies
     */
    public String[] getDepends()
    {
        // Returns the stored array itself, so changes made by the caller are visible here.
        return _depends;
    }


    /**
     * Set entities this entity depends on.
     *
     * @param depends  Dependencies
     */
    public void setDepends(String[] depends)
    {
        // Stores the caller's array reference as-is. All fields stay null until set.
        _depends = depends;
    }


    /**
     * Get entity listeners.
     *
     * @return listeners
     */
    public Map getListeners()
    {
        return _listeners;
    }


    /**
     * Set entity listeners.
     *
     * @param listeners  Entity listeners
     */
    public void setListeners(Map listeners)
    {
        // Stores the caller's map reference as-is; later changes to it are seen through
        // getListeners.
        _listeners = listeners;
    }
}
