package com.velvedex.wave.entity;

import javax.swing.event.ChangeListener;

/**
 * Implemented by entities that recompute when a node they depend on changes.
 */
public interface EntityNodeChangeListener extends ChangeListener {

  /*
  * Listen for changes in other entities that this is dependent upon.
  */

  public void stateChanged(EntityNodeChangeEvent event);

} // Interface EntityNodeChangeListener
