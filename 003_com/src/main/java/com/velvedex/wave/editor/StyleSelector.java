/*
 * Offers bold and italic as two independent toggle buttons and encodes their state as a short
 * style string. setSelectedItem turns a string into button states, and getSelectedItem turns the
 * buttons back into one of the three constants or the empty string. Clicking either button
 * notifies the registered listeners, which read the new style with getSelectedItem.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * provides UI for selecting the style, i.e. bold orr italics
 */
public class StyleSelector
    extends JPanel
    implements ActionListener {

  public final static String BOLD = "b";
  public final static String ITALIC = "i";
  public final static String BOLD_ITALIC = "bi";

  JToggleButton _tb_bold;
  JToggleButton _tb_italic;
  Dimension _buttonSize;
  java.util.Vector _listeners;
  /**
   * Shared by all instances and fetched on first construction, so tooltips use the translator
   * available at that time.
   */
  static NCWTranslator translator = null;

  public StyleSelector() {
    this("");
  }

  public StyleSelector(String style) {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    if (translator == null) {
      translator = TranslatorManager.getInstance().getTranslator();
    }

    _tb_bold = createToggleButton("bold.gif", translator.str("styleselector.bold", "Bold"));
    _tb_italic = createToggleButton("italic.gif", translator.str("styleselector.italic", "Italic"));

    add(_tb_bold);
    add(_tb_italic);

    setSelectedItem(style);
  }

  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();

    // Both buttons send the same event, so listeners cannot tell which one changed and must read
    // getSelectedItem.
    if (source == _tb_bold) {
      fireActionEvent();
    } else if (source == _tb_italic) {
      fireActionEvent();
    }
  }

  /**
   * Checks each letter on its own anywhere in the string, so "bi", "ib" and "b-i" all select both
   * buttons, while null or "" clears both.
   */
  public void setSelectedItem(String s) {
    if (s == null) {
      _tb_italic.setSelected(false);
      _tb_bold.setSelected(false);

      return;
    }

    if (s.indexOf('i') != -1) {
      _tb_italic.setSelected(true);
    } else {
      _tb_italic.setSelected(false);
    }

    if (s.indexOf('b') != -1) {
      _tb_bold.setSelected(true);
    } else {
      _tb_bold.setSelected(false);
    }
  }

  /**
   * Both selected always yields "bi", never "ib"; nothing selected yields the empty string.
   */
  public String getSelectedItem() {
    if (_tb_bold.isSelected()) {
      if (_tb_italic.isSelected()) {
        return BOLD_ITALIC;
      }

      return BOLD;
    } else if (_tb_italic.isSelected()) {
      return ITALIC;
    }

    return "";
  }

  /** Adds an ActionListener. */
  public void addActionListener(ActionListener l) {
    if (_listeners == null) {
      _listeners = new java.util.Vector();
    }

    _listeners.addElement(l);
  }

  /** Removes an ActionListener. */
  public void removeActionListener(ActionListener l) {
    if (_listeners == null) {
      return;
    }

    _listeners.removeElement(l);
  }

  /**
   * Notifies all listeners that have registered interest for notification
   * on this event type.
   */
  protected void fireActionEvent() {
    if (_listeners == null) {
      return;
    }

    ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Justify Change");

    // Listeners are called from the most recently added back to the first.
    for (int i = _listeners.size() - 1; i >= 0; i--) {
      ((ActionListener) (_listeners.elementAt(i))).actionPerformed(ae);
    }
  }

  private JToggleButton createToggleButton(String iconName, String toolTip) {
    // One Dimension instance serves as the preferred and maximum size of both buttons.
    if (_buttonSize == null) {
      _buttonSize = new Dimension(26, 26);
    }

    JToggleButton b = new JToggleButton();
    try {
      // Icons are looked up relative to this class's package; any exception while loading is only
      // reported, leaving a button with its tooltip but no icon.
      ImageIcon icon = new ImageIcon(getClass().getResource("icons/" + iconName));

      b.setIcon(icon);
    } catch (Exception e) {
      System.err.println("StyleSelector.createToggleButton() failed to load " + iconName);
    }

    Font f = b.getFont();

    // Shrinks the default font to three quarters, e.g. 12 points becomes 9 after truncation.
    b.setFont(new java.awt.Font(f.getName(), f.getStyle(), (int) (f.getSize() * 0.75)));
    b.setVerticalTextPosition(SwingConstants.BOTTOM);
    b.setHorizontalTextPosition(SwingConstants.CENTER);
    b.setToolTipText(toolTip);
    b.setPreferredSize(_buttonSize);
    b.setMaximumSize(_buttonSize);
    b.addActionListener(this);

    return b;
  }
}
