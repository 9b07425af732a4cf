/*
 * A Swing ChangeEvent that wakeUpListeners passes to listeners, with the changed node as its
 * source.
 */
package com.velvedex.wave.entity;

import javax.swing.event.ChangeEvent;

public class EntityNodeChangeEvent extends ChangeEvent {

  EntityNodeChangeEvent( Object source ) {

    super( source );

  } // EntityNodeChangeEvent

} // EntityNodeChangeEvent
