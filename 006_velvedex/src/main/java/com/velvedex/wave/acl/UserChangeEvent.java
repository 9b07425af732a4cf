/*
 * Event for a change that concerns a named user. The source goes to EventObject, while the integer
 * change type, an arbitrary change object and the user name are stored as given, without checks.
 * Listeners receive it through UserChangeListener.UserChanged.
 */
package com.velvedex.wave.acl;

import java.util.EventObject;

public class UserChangeEvent extends EventObject
{
    protected int _changeType  = 0;
    /**
     * May be null; nothing here checks its type against the change type.
     */
    protected Object _changeObject = null;
    protected String _userName = null;
    
    public UserChangeEvent(Object changeSource,
    	                   int changeType, 
    	                   Object changeObject,
    	                   String userName) 
    {
        super(changeSource);
        _changeType = changeType;
        _changeObject = changeObject;
        _userName = userName;
    }

    public int getChangeType()
    {
        return _changeType;
    }

    public Object getChangeObject()
    {
        return _changeObject;
    }

    public String getUserName()
    {
        return _userName;
    }

}
