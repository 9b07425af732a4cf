/*
 * Shows a modal OK/Cancel dialog with one labeled input row per parameter child of a node, then
 * hands back the entered values. showParameterDialog builds the controls and records each one in
 * _controlMap under its parameter name. getParameters, called after the dialog closes, reads every
 * control and replaces it in that same map with its text or selected item.
 */
package com.velvedex.wave.applets.ael.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.uicomponents.FloatDocument;
import com.velvedex.wave.uicomponents.IntDocument;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

class ParametersDlg {
  protected static String _title = 
    ResourceManager.getStringResource("ael.uiresources", 
                                      "parameters.window.label", 
                                      "Enter required parameters");

  /**
   * Maps parameter name to control until getParameters runs, then parameter name to value string;
   * a repeated name keeps only its last control.
   */
  protected Hashtable _controlMap;

  public int showParameterDialog(Nova paramNova) throws NoSuchItemException {
    _controlMap = new Hashtable();
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (int i = 0; i < paramNova.getNovaCount(); i++) {
      Nova param = paramNova.getNovaAt(i);
      String name = (String)param.getProperty("name");
      JPanel itemPane = processParameterItem(name, param);
      panel.add(itemPane);
      panel.add(Box.createVerticalStrut(3));
    }
    JScrollPane sp = new JScrollPane(panel);
    sp.setBorder(null);
    // Returns the JOptionPane option chosen, such as OK_OPTION or CANCEL_OPTION, or CLOSED_OPTION
    // when the window is closed.
    int result = JOptionPane.showConfirmDialog(null, sp, _title, 
                                               JOptionPane.OK_CANCEL_OPTION);
    return result;
  }

  protected JPanel processParameterItem(String name, Nova item) {
    JPanel itemPane = new JPanel();
    itemPane.setLayout(new GridLayout(1, 2));
    String label;
    // Without a label property, the parameter name is shown instead.
    try {
      label = (String)item.getProperty("label");
    } catch (NoSuchItemException e) {
      label = name;
    }
    itemPane.add(new JLabel(label));
    // Type "choice" gets a combo box. Any other type, or a failure while reading the type, gets a
    // text field, and in the failure case it is a plain one.
    try {
      String type = (String)item.getProperty("type");
      if (type.equals("choice")) {
        JPanel choicePanel = createChoicePanel(name, item);
        itemPane.add(choicePanel);
      } else {
        Component c = createTextField(name, type, item);
        itemPane.add(c);
      }
    } catch (Exception e) {
      Component c = createTextField(name, "", item);
      itemPane.add(c);
    }
    return itemPane;
  }

  /**
   * Each child node's name becomes one entry, in order. The entry equal to the parent's default
   * property is selected, or the first entry when none matches.
   */
  protected JPanel createChoicePanel(String name, 
                                     Nova nova) throws NoSuchItemException {
    JPanel pane = new JPanel();
    pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
    Vector vals = new Vector();
    int defaultIndex = 0;
    for (int i = 0; i < nova.getNovaCount(); i++) {
      Nova value = nova.getNovaAt(i);
      String valueName = (String)value.getProperty("name");
      vals.add(valueName);
      try {
        String defaultVal = (String)nova.getProperty("default");
        if (defaultVal.equals(valueName))
          defaultIndex = i;
      } catch (NoSuchItemException e) {

      }
    }
    JComboBox cb = new JComboBox(vals);
    cb.setSelectedIndex(defaultIndex);
    pane.add(cb);
    _controlMap.put(name, cb);
    return pane;
  }

  /**
   * "password" masks the input, and "integer" and "float" install IntDocument or FloatDocument;
   * any other type gets a plain field. The default property is preset as text, or empty when it is
   * absent.
   */
  Component createTextField(String name, String type, Nova item) {
    String defaultVal = "";
    JTextField component = null;
    try {
      defaultVal = (String)item.getProperty("default");
    } catch (NoSuchItemException e) {

    }
    if (type.equals("password"))
      component = new JPasswordField();
    else {
      component = new JTextField();
      if (type.equals("integer"))
        component.setDocument(new IntDocument());
      else if (type.equals("float"))
        component.setDocument(new FloatDocument());
    }
    if (component != null) {
      _controlMap.put(name, component);
      component.setText(defaultVal);
    }
    return component;
  }

  /**
   * Text fields, password fields included, give their text, and combo boxes give their selected
   * item. The returned Hashtable is _controlMap itself, now holding strings.
   */
  public Hashtable getParameters() {
    Enumeration keys = _controlMap.keys();
    StringBuffer result = new StringBuffer();
    for (int i = 0; keys.hasMoreElements(); i++) {
      String key = (String)keys.nextElement();
      String value = "";
      Component component = (Component)_controlMap.get(key);
      if (component instanceof JTextField)
        value = ((JTextField)component).getText();
      else if (component instanceof JComboBox) {
        int index = ((JComboBox)component).getSelectedIndex();
        value = (String)((JComboBox)component).getItemAt(index);
      }
      _controlMap.put(key, value);
    }
    return _controlMap;
  }

}
