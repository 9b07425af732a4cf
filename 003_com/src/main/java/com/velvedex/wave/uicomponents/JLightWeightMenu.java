package com.velvedex.wave.uicomponents;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * A menu whose popup is lightweight and not double buffered.
 */
public class JLightWeightMenu extends JMenu
{


  public JLightWeightMenu(String label)
  {
    super(label);
    this.setDoubleBuffered(false);
  }

  public JPopupMenu getPopupMenu()
  {
    JPopupMenu menu = super.getPopupMenu();

    // This is reapplied every time the popup is fetched, so it holds even if the popup is rebuilt.
    menu.setLightWeightPopupEnabled(true);
    menu.setDoubleBuffered(false);
    return menu;
  }

}
