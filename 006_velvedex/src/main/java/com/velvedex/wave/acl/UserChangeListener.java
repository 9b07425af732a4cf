/*
 * Callback interface through which an event source hands a UserChangeEvent to each registered
 * listener.
 */
package com.velvedex.wave.acl;

import java.util.EventListener;

public interface UserChangeListener extends EventListener
{
     public void UserChanged(UserChangeEvent evt);

}
