/*
 * Callback that FilterManager.filterUpdated invokes for each listener registered under the updated
 * filter's name.
 */
package com.velvedex.wave.applets.ael.filter;

public interface FilterChangeListener
{
    public void filterChangePerformed(FilterChangeEvent fce);
}
