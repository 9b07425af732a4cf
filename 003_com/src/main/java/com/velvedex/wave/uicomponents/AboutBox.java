/*
 * Builds and shows a modal plain message dialog whose body is a vertical stack: an optional
 * bordered logo, then a read-only scrolling text area. The text area holds the caller's about text
 * followed by every Java system property as name:value lines, sorted by name. While the logo is
 * pressed with Ctrl and Alt held, the scroll pane is hidden and an EGG component is shown and
 * started in its place, and releasing the mouse stops and hides it again.
 */
package com.velvedex.wave.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutBox
{

  /**
   * Shows a dialog with the about text followed by the sorted Java system
   * properties, optionally headed by an icon.
   */
  public static void show(Component parent, String title, String aboutString, Icon icon)
  {
    JPanel mainPane = new JPanel();

    mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));

    JTextArea propsPanel = new JTextArea();
    JScrollPane scrollPane = new JScrollPane(propsPanel);
    // The same 350 by 300 size goes to the scroll pane and to the EGG, so the swap fills the same
    // preferred area.
    Dimension size = new Dimension(350, 300);

    scrollPane.setPreferredSize(size);
    scrollPane.setMinimumSize(size);

    if(icon != null)
    {
      JPanel logoPane = new JPanel(new BorderLayout());
      JLabel label = new JLabel(icon);

      label.setAlignmentX(0.0f);
      try
      {
        Icon ic = label.getIcon();

        // Pads the label 10 pixels beyond the icon, so a 48 by 32 icon gives 58 by 42; any failure
        // here leaves the default size.
        label.setPreferredSize(new Dimension(ic.getIconWidth() + 10, ic.getIconHeight() + 10));
      }
      catch(Exception excep)
      {
      }
      logoPane.setBorder(
          BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
      logoPane.add("Center", label);
      mainPane.add(logoPane);
      mainPane.add(Box.createVerticalStrut(7));

      final EGG egg = new EGG(5);


      egg.setPreferredSize(size);

      // Ctrl+Alt+press on the logo shows the egg until the mouse is released
      label.addMouseListener(
          new MouseAdapter()
      {
        // Set only when a press actually showed the EGG, so a release after a plain press leaves
        // the dialog untouched.
        boolean showingEgg = false;

        public void mousePressed(MouseEvent e)
        {
          if(e.isControlDown() && e.isAltDown())
          {
            scrollPane.setVisible(false);
            mainPane.add(egg);
            egg.setVisible(true);
            mainPane.revalidate();
            egg.start();
            showingEgg = true;
          }
        }

        public void mouseReleased(MouseEvent e)
        {
          if(showingEgg)
          {
            egg.stop();
            egg.setVisible(false);
            scrollPane.setVisible(true);
            mainPane.revalidate();
            showingEgg = false;
          }
        }
      });

    }

    Properties props = System.getProperties();
    Enumeration e = props.propertyNames();
    Vector propertyNames = new Vector(20);
    // The three newlines leave two blank lines between the about text and the properties header.
    StringBuffer sb = new StringBuffer(aboutString + "\n\n" + "\n" + "***** Java System Properties *****");
    String prop;

    while(e.hasMoreElements())
    {
      propertyNames.add(e.nextElement());
    }

    Collections.sort(propertyNames);
    for(int i = 0; i < propertyNames.size(); i++)
    {
      prop = (String) propertyNames.get(i);
      sb.append("\n");
      sb.append(prop);
      sb.append(":");
      sb.append(System.getProperty(prop));
    }


    propsPanel.setText(sb.toString());
    // Moves the caret back to the start so the view opens at the about text rather than the end of
    // the list.
    propsPanel.setCaretPosition(0);
    propsPanel.setEditable(false);
    propsPanel.setLineWrap(false);

    mainPane.add(scrollPane);
    JOptionPane.showMessageDialog(parent, mainPane, title, JOptionPane.PLAIN_MESSAGE);
  }

}
