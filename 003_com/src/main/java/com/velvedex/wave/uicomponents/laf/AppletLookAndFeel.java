/*
 * Reads the applet parameters Background and Foreground as hexadecimal colors and stores each in
 * the Swing UIManager defaults under a fixed list of keys. loadColors runs the background step,
 * then the foreground step; each step parses its parameter through getAppletColorParam, returns
 * without changes when the parameter is absent or unparsable, and hands the color with a key array
 * to setUIColor. Components read these defaults when their UI is installed, so loadColors must run
 * before they are built, or their UI must be refreshed afterwards.
 */
package com.velvedex.wave.uicomponents.laf;

import java.applet.Applet;
import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class AppletLookAndFeel {

  public static void loadColors(Applet applet) {
    setBackgroundColor(applet);
    setForegroundColor(applet);
  }

  public static void setBackgroundColor(Applet applet) {
    Color c = getAppletColorParam(applet, "Background");
    // A missing or unparsable parameter leaves the current defaults untouched.
    if (c == null) {
      return;
    }
    ColorUIResource normal            = new ColorUIResource(c);
    // Each darker() scales every RGB component by 0.7 and truncates, so a component of 250 becomes
    // 175, then 122, then 85 after one, two and three calls.
    ColorUIResource normal_lighter    = new ColorUIResource(c.darker());
    ColorUIResource normal_light      = new ColorUIResource(c.darker().darker());
    ColorUIResource normal_veryLight  = new ColorUIResource(c.darker().darker().darker());

    ColorUIResource spotlight         = new ColorUIResource(c.brighter());
    ColorUIResource offspotlight      = new ColorUIResource(c.brighter());

    ColorUIResource offspotlight_dark = new ColorUIResource(c.darker().darker().darker().darker());

    // The unmodified parameter color is what reaches every key in _normalBackgroundItems.
    setUIColor(_normalBackgroundItems,  normal);
  }

  public static void setForegroundColor(Applet applet) {
    Color c = getAppletColorParam(applet, "Foreground");
    if (c == null) {
      return;
    }
    ColorUIResource normal      = new ColorUIResource(c);
    ColorUIResource lighter     = new ColorUIResource(c.darker());
    ColorUIResource light       = new ColorUIResource(c.darker().darker());
    ColorUIResource veryLight   = new ColorUIResource(c.darker().darker().darker());
    ColorUIResource selected    = new ColorUIResource(c.brighter());
    // Each brighter() divides every component by 0.7 and caps it at 255, so 100 becomes 142, then
    // 202, then 255 over three calls.
    ColorUIResource selectedDark = new ColorUIResource(c.brighter().brighter().brighter());
    ColorUIResource disabled    = new ColorUIResource(c.darker().darker().darker().darker());

    // The unmodified foreground color is stored under every key in _normalForegroundItems.
    setUIColor(_normalForegroundItems,  normal);
  }

  protected static Color getAppletColorParam(Applet applet, String param) {
    ColorUIResource c = null;
    // Applet.getParameter returns null when the page sets no such parameter, and that null makes
    // both setters skip their work.
    String val = applet.getParameter(param);
    if (val == null)
      return null;
    // Only a '#' in the first position is removed, so both #FF8000 and FF8000 are accepted.
    if (val.indexOf('#') == 0) {
      val = val.substring(1, val.length());
    }
    try {
      // Radix 16 turns FF8000 into 16744448, which ColorUIResource reads as red 255, green 128,
      // blue 0; eight digits starting with FF exceed the int range and, like any non-hex
      // character, throw NumberFormatException.
      int colVal = Integer.parseInt(val, 16);
      c = new ColorUIResource(colVal);
    }
    catch (NumberFormatException nfe) {
      System.err.println(nfe.getMessage());
      // A parse failure is printed and turned into null, so bad input behaves like a missing
      // parameter.
      c = null;
    }
    return c;
  }

  /**
   * Every key receives the same ColorUIResource instance, and an empty array changes nothing;
   * being a UIResource marks the value as a look-and-feel default rather than a color set directly
   * on one component.
   */
  protected static void setUIColor(Object[] objs, ColorUIResource c) {
    for(int i = 0; i < objs.length; i++) {
      UIManager.put(objs[i], c);
    }
  }

  // this is hardcoded
  static Object[] _normalBackgroundItems = {
    "Label.background",
    "RadioButtonMenuItem.background",
    "TextArea.caretBackground",
    "Separator.background",
    "PasswordField.caretBackground",
    "ToolTip.background",
    "ToolBar.floatingBackground",
    "ComboBox.background",
    "RadioButtonMenuItem.acceleratorBackground",
    "TextPane.background",
    "RadioButton.background",
    "EditorPane.background",
    "ComboBox.listBackground",
    "ToggleButton.background",
    "TabbedPane.background",
    "ScrollBar.background",
    "TextPane.caretBackground",
    "Viewport.background",
    "MenuItem.background",
    "MenuItem.acceleratorBackground",
    "Panel.background",
    "Menu.background",
    "CheckBox.background",
    "TextField.caretBackground",
    "OptionPane.messageBackground",
    "Menu.acceleratorBackground",
    "TextField.background",
    "OptionPane.background",
    "Tree.textBackground",
    "ToolBar.background",
    "TextArea.background",
    "ProgressBar.background",
    "Table.background",
    "TableHeader.background",
    "DesktopIcon.background",
    "CheckBoxMenuItem.acceleratorBackground",
    "Button.background",
    "List.background",
    "Slider.background",
    "ToolBar.dockingBackground",
    "PopupMenu.background",
    "CheckBoxMenuItem.background",
    "EditorPane.caretBackground",
    "Tree.background",
    "ScrollPane.background",
    "ScrollBar.track",
    "menu"
  };

  /**
   * Selection background keys for menus, text components, lists, trees, tables and the combo box,
   * plus the active internal frame title and the selected tab.
   */
  static Object[] _selectedBackgroundItems = {
    "CheckBoxMenuItem.acceleratorSelectionBackground",
    "MenuItem.acceleratorSelectionBackground",
    "Menu.acceleratorSelectionBackground",
    "EditorPane.selectionBackground",
    "Table.selectionBackground",
    "RadioButtonMenuItem.selectionBackground",
    "Tree.selectionBackground",
    "TextPane.selectionBackground",
    "List.selectionBackground",
    "TextArea.selectionBackground",
    "MenuItem.selectionBackground",
    "ComboBox.selectionBackground",
    "PasswordField.selectionBackground",
    "TextField.selectionBackground",
    "ProgressBar.selectionBackground",
    "ColorChooser.background",
    "CheckBoxMenuItem.selectionBackground",
    "Menu.selectionBackground",
    "RadioButtonMenuItem.acceleratorSelectionBackground",
    "InternalFrame.activeTitleBackground",
    "TabbedPane.selected"
  };

  /**
   * Pressed-state background keys for menus, menu items and buttons.
   */
  static Object[] _pressedBackgroundItems = {
    "MenuItem.pressedBackground",
    "Menu.pressedBackground",
    "Button.pressedBackground",
    "ToggleButton.pressedBackground",
    "MenuItem.acceleratorPressedBackground",
    "Button.pressed"
  };

  /**
   * Inactive background keys for editor panes, text panes, text fields and the inactive internal
   * frame title.
   */
  static Object[] _inactiveBackgroundItems = {
    "EditorPane.inactiveBackground",
    "InternalFrame.inactiveTitleBackground",
    "TextPane.inactiveBackground",
    "TextField.inactiveBackground"
  };

  /**
   * Disabled background keys, followed by the shadow keys of scroll bars, split panes, tabbed
   * panes, sliders and controls.
   */
  static Object[] _disabledBackgroundItems = {
    "Menu.disabledBackground",
    "MenuItem.disabledBackground",
    "CheckBoxMenuItem.disabledBackground",
    "PasswordField.inactiveBackground",
    "Label.disabledBackground",
    "RadioButtonMenuItem.disabledBackground",
    "ComboBox.disabledBackground",
    "ScrollBar.shadow",
    "SplitPane.shadow",
    "ScrollBar.thumbLightShadow",
    "TabbedPane.darkShadow",
    "Slider.shadow",
    "ScrollBar.thumbDarkShadow",
    "controlShadow",
    "Label.disabledShadow",
    "ScrollBar.darkShadow",
    "ScrollBar.thumbShadow",
    "TabbedPane.shadow",
    "controlDkShadow"
  };

  /**
   * ProgressBar.backgroundHighlight appears three times; as UIManager keys, the repeats address
   * one and the same entry.
   */
  static Object[] _highlightedBackgroundItems = {
    "ProgressBar.backgroundHighlight",
    "TextArea.inactiveBackground",
    "PasswordField.background",
    "MenuBar.background",
    "textHighlight",
    "ProgressBar.backgroundHighlight",
    "ProgressBar.backgroundHighlight",
    "ScrollBar.trackHighlight"
  };

  /**
   * Single key for the background of a table's focused cell; the trailing comma is allowed in a
   * Java array initializer.
   */
  static Object[] _focusedBackgroundItems = {
    "Table.focusCellBackground",
  };

  /**
   * Foreground counterpart of the normal background list, key for key, with MenuBar.foreground in
   * place of ScrollBar.track and menu.
   */
  static Object[] _normalForegroundItems = {
    "Label.foreground",
    "RadioButtonMenuItem.foreground",
    "TextArea.caretForeground",
    "Separator.foreground",
    "PasswordField.caretForeground",
    "ToolTip.foreground",
    "ToolBar.floatingForeground",
    "ComboBox.foreground",
    "RadioButtonMenuItem.acceleratorForeground",
    "TextPane.foreground",
    "RadioButton.foreground",
    "EditorPane.foreground",
    "ComboBox.listForeground",
    "ToggleButton.foreground",
    "TabbedPane.foreground",
    "ScrollBar.foreground",
    "TextPane.caretForeground",
    "Viewport.foreground",
    "MenuItem.foreground",
    "MenuItem.acceleratorForeground",
    "Panel.foreground",
    "Menu.foreground",
    "CheckBox.foreground",
    "TextField.caretForeground",
    "OptionPane.messageForeground",
    "Menu.acceleratorForeground",
    "TextField.foreground",
    "OptionPane.foreground",
    "Tree.textForeground",
    "ToolBar.foreground",
    "TextArea.foreground",
    "ProgressBar.foreground",
    "Table.foreground",
    "TableHeader.foreground",
    "DesktopIcon.foreground",
    "CheckBoxMenuItem.acceleratorForeground",
    "Button.foreground",
    "List.foreground",
    "Slider.foreground",
    "ToolBar.dockingForeground",
    "PopupMenu.foreground",
    "CheckBoxMenuItem.foreground",
    "EditorPane.caretForeground",
    "Tree.foreground",
    "ScrollPane.foreground",
    "MenuBar.foreground"
  };

  /**
   * Selection foreground keys mirroring the selection background list, with no entry matching
   * TabbedPane.selected.
   */
  static Object[] _selectedForegroundItems = {
    "CheckBoxMenuItem.acceleratorSelectionForeground",
    "MenuItem.acceleratorSelectionForeground",
    "Menu.acceleratorSelectionForeground",
    "EditorPane.selectionForeground",
    "Table.selectionForeground",
    "RadioButtonMenuItem.selectionForeground",
    "Tree.selectionForeground",
    "TextPane.selectionForeground",
    "TextArea.selectionForeground",
    "MenuItem.selectionForeground",
    "ComboBox.selectionForeground",
    "List.selectionForeground",
    "PasswordField.selectionForeground",
    "TextField.selectionForeground",
    "ProgressBar.selectionForeground",
    "ColorChooser.foreground",
    "CheckBoxMenuItem.selectionForeground",
    "Menu.selectionForeground",
    "RadioButtonMenuItem.acceleratorSelectionForeground",
    "InternalFrame.activeTitleForeground"
  };

  /**
   * Pressed foreground keys; unlike the background list there is no Button.pressed entry.
   */
  static Object[] _pressedForegroundItems = {
    "MenuItem.pressedForeground",
    "Menu.pressedForeground",
    "Button.pressedForeground",
    "ToggleButton.pressedForeground",
    "MenuItem.acceleratorPressedForeground"
  };

  /**
   * Inactive foreground keys matching the inactive background list one for one.
   */
  static Object[] _inactiveForegroundItems = {
    "EditorPane.inactiveForeground",
    "InternalFrame.inactiveTitleForeground",
    "TextPane.inactiveForeground",
    "TextField.inactiveForeground"
  };

  /**
   * Disabled foreground keys, without the shadow keys that the disabled background list carries.
   */
  static Object[] _disabledForegroundItems = {
    "Menu.disabledForeground",
    "MenuItem.disabledForeground",
    "CheckBoxMenuItem.disabledForeground",
    "PasswordField.inactiveForeground",
    "Label.disabledForeground",
    "RadioButtonMenuItem.disabledForeground",
    "ComboBox.disabledForeground"
  };

  /**
   * Highlight and shadow keys, including the focus cell highlight borders of tables and lists;
   * ProgressBar.foregroundHighlight appears three times.
   */
  static Object[] _highlightedForegroundItems = {
    "ProgressBar.foregroundHighlight",
    "TextArea.inactiveForeground",
    "PasswordField.foreground",
    "ProgressBar.foregroundHighlight",
    "Table.focusCellHighlightBorder",
    "List.focusCellHighlightBorder",
    "TabbedPane.selectHighlight",
    "ProgressBar.foregroundHighlight",
    "Separator.highlight",
    "controlHighlight",
    "ScrollBar.thumbHighlight",
    "Separator.shadow",
    "Slider.highlight",
    "SplitPane.highlight",
    "TabbedPane.highlight",
    "TabbedPane.lightHighlight",
    "ScrollBar.trackHighlight"
  };

  /**
   * Single key for the foreground of a table's focused cell.
   */
  static Object[] _focusedForegroundItems = {
    "Table.focusCellForeground",
  };

}
