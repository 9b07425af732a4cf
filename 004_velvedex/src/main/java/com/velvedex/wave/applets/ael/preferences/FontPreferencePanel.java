/*
 * Builds a titled row with two combo boxes, one of installed font family names and one of sizes,
 * bound to a font-name and a font-size preference whose keys the caller supplies. Each combo
 * reports changes to the caller's listener with its preference key as the action command, so one
 * listener can serve several such panels. The panel itself only preselects the stored values from
 * the preference manager. Stored values of the wrong type are logged through ErrorMessages, and
 * the combo keeps its default selection.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.resources.ResourceManager;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FontPreferencePanel
  extends JPanel
{
  /**
   * Declared here because this class extends JPanel directly rather than the preference panel
   * base.
   */
  static String _resourceBundle = "ael.uiresources";
  
  static String FONT_NAME_STRING = 
  ResourceManager.getStringResource(_resourceBundle, "preferences.fontname.label", "Font Name");
  static String FONT_SIZE_STRING = 
  ResourceManager.getStringResource(_resourceBundle, "preferences.fontsize.label", "Font Size");
  protected PreferenceManager _preferenceManager;
  
  public FontPreferencePanel(String title, String fontNamePreference, String fontSizePreference, PreferenceManager preferenceManager, ActionListener listener)
  {
    _preferenceManager = preferenceManager;
    int pad = 7;
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(0, pad, 0, pad)));
    
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    JLabel label = new JLabel(FONT_NAME_STRING);
    add(label);
    
    add(Box.createHorizontalStrut(5));
    
    JComboBox combo = new JComboBox();
    GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
    
    // Family names come from the local graphics environment, so the list varies by machine.
    String[] envfonts = gEnv.getAvailableFontFamilyNames();
    
    for (int i = 1; i < envfonts.length; i++) {
      combo.addItem(envfonts[i]);
    }
    combo.addActionListener(listener);
    // The action command carries the preference key, so the shared listener can tell which
    // preference changed.
    combo.setActionCommand(fontNamePreference);
    // The listener is already attached, so selecting the stored value here can also send it an
    // ActionEvent.
    initaliseFontNameCombo(combo, fontNamePreference);
    add(combo);
    
    add(Box.createHorizontalStrut(7));
    
    label = new JLabel(FONT_SIZE_STRING);
    add(label);
    
    add(Box.createHorizontalStrut(5));
    
    combo = new JComboBox();
    // Sizes run 8, 10 … 72 in steps of 2, which is 33 entries; 74 itself is excluded by the bound.
    for (int i = 8; i < 74; i += 2)
    {
      Integer value = new Integer(i);
      combo.addItem(value);
    }
    combo.addActionListener(listener);
    combo.setActionCommand(fontSizePreference);
    initaliseFontSizeCombo(combo, fontSizePreference);
    add(combo);
  }
  
  protected void initaliseFontSizeCombo(JComboBox combo, String preferenceName)
  {
    Preference preference = _preferenceManager.getPreference(preferenceName);
    // With no stored preference, the combo keeps the item the first addItem selected.
    if (preference == null) {
      return;
    }
    try {
      Integer value = (Integer)preference.getValue();
      for (int i = 0; i < combo.getItemCount(); i++)
      {
        Integer nextValue = (Integer)combo.getItemAt(i);
        // Compares int values because the stored value and the items are separate Integer objects;
        // a stored size not in the list, such as 9, leaves the selection unchanged.
        if (nextValue.intValue() == value.intValue()) {
          combo.setSelectedIndex(i);
          return;
        }
      }
    }
    catch (ClassCastException e)
    {
      // A stored value that is not an Integer, or an item that is not one, ends up here and is
      // logged with the key and exception message.
      Object[] args = { preferenceName, e.getMessage() };
      ErrorMessages.println("E0018", ErrorMessages.E0018, args);
    }
  }
  
  protected void initaliseFontNameCombo(JComboBox combo, String preferenceName)
  {
    Preference preference = _preferenceManager.getPreference(preferenceName);
    if (preference == null) {
      return;
    }
    try {
      String value = (String)preference.getValue();
      for (int i = 0; i < combo.getItemCount(); i++)
      {
        String nextValue = (String)combo.getItemAt(i);
        // Exact, case-sensitive match on the family name; an unknown name leaves the default
        // selection.
        if (nextValue.equals(value)) {
          combo.setSelectedIndex(i);
          return;
        }
      }
    }
    catch (ClassCastException e)
    {
      Object[] args = { preferenceName, e.getMessage() };
      ErrorMessages.println("E0019", ErrorMessages.E0019, args);
    }
  }
}
