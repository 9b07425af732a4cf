package com.velvedex.wave.uicomponents;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

/**
 * A label that shows the text of the most recently changed item.
 */
public class ItemSensitiveLabel extends JLabel
                                implements ItemListener
{


  public ItemSensitiveLabel(String initialText)
  {
    super(initialText);
  }

  public ItemSensitiveLabel()
  {
    super();
  }

  public void itemStateChanged(ItemEvent event)
  {
    // Fires on both selection and deselection, so the label shows the item of whichever event came
    // last.
    String newLabel = event.getItem().toString();

    this.setText(newLabel);
  }
}
