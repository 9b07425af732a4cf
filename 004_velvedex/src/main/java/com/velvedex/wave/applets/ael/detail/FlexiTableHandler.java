/*
 * Forwards resize events of the FlexiTable it is registered on to that table's componentResized
 * method.
 */
package com.velvedex.wave.applets.ael.detail;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FlexiTableHandler extends ComponentAdapter {

  FlexiTable adaptee;

  FlexiTableHandler(FlexiTable adaptee) {
    this.adaptee = adaptee;
  }

  public void componentResized(ComponentEvent e) {
    adaptee.componentResized(e);
  }

}
