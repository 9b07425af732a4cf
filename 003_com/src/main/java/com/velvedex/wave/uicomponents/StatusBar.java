/*
 * Builds a one-row strip of bevelled panes, each wrapping a single JLabel, and puts text into a
 * pane by its index. The constructors fix the pane count before init lays the panes out, setText
 * queues label changes onto the Swing event thread, and messageReceived sends every message to
 * pane 0.
 */
package com.velvedex.wave.uicomponents;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/* A JPanel set up to serve as a status bar, made of one or more
 * bevelled panes, each holding a label.
 */
public class StatusBar extends JPanel implements MessageListener
{

  /**
   * Pane JPanels in display order; a pane index outside 0 to _numPanes-1 throws in setText or
   * setPaneWidth, and the exception is caught and printed there.
   */
  private Vector _components;
  private int _numPanes = 1;

  public StatusBar()
  {
    init();
  }

  public StatusBar(int numPanes)
  {
    _numPanes = numPanes;
    init();
  }

  private void init()
  {
    setLayout(new GridLayout(1,_numPanes));
    createComponents();
  }

  private void createComponents()
  {
    _components = new Vector();

    JLabel label = null;

    for(int numComponents = _numPanes,i=0;i<numComponents;i++)
    {
      // Component 0 of each pane is the label that setText and setPaneWidth look up.
      final JPanel pane = new JPanel(new GridLayout(1,1));
      pane.setBorder(BorderFactory.createLoweredBevelBorder());

      label = new JLabel();
      pane.add(label);
      _components.addElement(pane);
    }
    for(int i=0;i<_components.size();i++)
      add((JComponent)
      _components.elementAt(i));
  } // createcomponents


  public void setText(final Object obj)
  {
    setText(obj,0);
  }

  public void setText(final Object obj,int pane)
  {
    try
    {
      Container container =
      (Container)_components.elementAt(pane);
      final JComponent component =
      (JComponent) container.getComponent(0);

      if(component!=null)
        if(component instanceof JLabel)
          SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            ((JLabel)component).setText(" " +
            obj.toString());
          }
        });
    } catch(Exception e) {
      System.err.println("StatusBar.setText() "+
      e.getMessage());
    }
  }

  public void messageReceived(final MessageEvent e)
  {
    setText(e.getMessage());
  }

  public void setPaneWidth(int pane,int width)
  {
    // A horizontal BoxLayout lets each pane follow its label's preferred width instead of equal
    // grid columns, and it replaces the layout for all panes at once.
    setLayout(new
      BoxLayout(this,BoxLayout.X_AXIS));

    try
    {
      Container container =
      (Container)_components.elementAt(pane);
      JComponent component =
      (JComponent) container.getComponent(0);

      if(component!=null)
        if(component instanceof JLabel)
        {
          Dimension size =
          component.getPreferredSize();

          Font font = component.getFont();

          if(font!=null)
          {
            FontMetrics fm =
            component.getFontMetrics(font);
            int height =
            fm.getHeight()+2;

            // Height is capped at font height plus 2: a preferred height of 30 with a 16-pixel
            // font gives 18, while 15 stays 15.
            size.height =
            (size.height>height)?
            height:size.height;
          }
          else
          {
            size.height = 25;
            System.out.println(
              "StatusBar using default height");
          }

          component.setPreferredSize(
          new Dimension(width,
          size.height)
          );
        } // if(component instanceof JLabel)
    } catch(Exception e) {
      System.err.println(
      "StatusBar.setPaneWidth() "+
      e.getMessage());
    }
  } // setpanewidth

} // class StatusBar
