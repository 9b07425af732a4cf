package candle.kev.adapters;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds a component to a container laid out by a GridBagLayout, with the constraints given.
 */
class GridBagHelper
{
   static void addComponent(Container container, Component component,
      int gridx, int gridy, int gridwidth, int gridheight,
      double weightx, double weighty, Insets insets, int fill, int anchor)
   {
      GridBagConstraints c = new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
         weightx, weighty, anchor, fill, insets, 0, 0);
      container.add(component, c);
   }
}
