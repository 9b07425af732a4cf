/*
 * Centres a component that already has its size, either over another component or on the screen.
 */
package com.velvedex.wave.uicomponents;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

public class CenterParc
{
  public static void centerOver(Component anchor, Component target)
  {
    Point pp = anchor.getLocation();
    Dimension ps = anchor.getSize();
    Dimension cs = target.getSize();

    // An anchor at x 100 that is 400 wide, with a target 200 wide, gives 100 + 200 - 100 = 200.
    int xpos = pp.x + ps.width/2 - cs.width/2;
    int ypos = pp.y + ps.height/2 - cs.height/2;

    target.setLocation(xpos, ypos);
  }

  public static void centerOnScreen(Component component)
  {
    Dimension scr = component.getToolkit().getScreenSize();
    Dimension sz = component.getSize();

    int xpos = (scr.width - sz.width)/2;
    int ypos = (scr.height - sz.height)/2;

    component.setLocation(xpos, ypos);
  }
}
