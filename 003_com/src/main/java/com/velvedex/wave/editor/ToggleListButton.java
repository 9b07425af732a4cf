/*
 * Combines a toggle button with a popup menu of alternatives; each added item becomes a menu
 * entry, and the first one added sets the button's icon, tooltip and action. Pressing the small
 * triangle painted at the lower right opens the popup at once. Pressing elsewhere starts a helper
 * thread that opens it after half a second unless the mouse is released first. Choosing an entry
 * makes it the button's face, selects the button and fires an action whose command is the chosen
 * action string.
 */
package com.velvedex.wave.editor;

import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * represetns a button with choices, e.g. a list of alignment options when the button is a toggle, whereby a click on the to button trianlge provides the list.
 * styled as two buttons, main button action is the current selection, but a bution arrow pops up menu of alternatives.
 */
public class ToggleListButton
    extends JToggleButton
    implements Runnable, java.awt.event.MouseListener, ActionListener {

  Dimension _buttonDimension;

  Vector _imageList;
  Vector _nameList;
  Vector _menuList;

  String _currentAction = null;

  JPopupMenu _popupMenu;
  Polygon _triangle;
  ToggleListButton _me = this;

  /**
   * Non-null only between a press outside the triangle and the following release.
   */
  Thread _thread = null;

  /**
   * Size seen at the last paint, -1 before the first; the triangle and the popup position derive
   * from it.
   */
  int _width = -1;
  int _height = -1;

  public ToggleListButton() {
    this(new Dimension(26, 26));
  }

  public ToggleListButton(Dimension size) {
    _imageList = new Vector();
    _nameList = new Vector();
    _menuList = new Vector();
    _popupMenu = new JPopupMenu();
    _triangle = new Polygon();

    addMouseListener(this);

    _buttonDimension = size;
    super.setPreferredSize(size);
    super.setMinimumSize(size);
    super.setMaximumSize(size);
  }

  public ToggleListButton(String value, String toolTip, Icon icon) {
    this();
    addItem(value, toolTip, icon);
  }

  public ToggleListButton(String value, String toolTip, Icon icon, boolean selected) {
    this();
    setSelected(selected);
    setActionCommand(value);
    addItem(value, toolTip, icon);
    _currentAction = value;
  }

  public void addItem(String action, String text, Icon icon) {
    // Only the first item sets the face; later items just extend the menu.
    if (_imageList.size() == 0) {
      setIcon(icon);
      setToolTipText(text);
      _currentAction = action;
    }
    _imageList.addElement(icon);
    _nameList.addElement(text);

    JMenuItem jmi = new JMenuItem(icon);
    jmi.setToolTipText(text);
    jmi.setActionCommand(action);
    jmi.addActionListener(this);

    _popupMenu.add(jmi);
  }

  public void actionPerformed(ActionEvent ae) {
    // Only addItem registers this listener, on its menu items, so the source is expected to be one
    // of them.
    JMenuItem source = (JMenuItem) ae.getSource();
    _currentAction = source.getActionCommand();
    updateSelection(source.getIcon(), source.getToolTipText());
  }

  public void updateSelection(Icon mi, String toolTip) {
    setIcon(mi);
    setToolTipText(toolTip);
    setSelected(true);
    // Passes the chosen action as command to the button's own action listeners.
    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _currentAction));
  }

  public String getActionType() {
    return _currentAction;
  }

  public void run() {
    try {
      // Holding the button for 500 ms opens the popup on the event thread; an interrupt from
      // mouseReleased during the sleep ends the thread without it.
      Thread.sleep(500);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          showPopup();
        }
      }
      );
    } catch (InterruptedException ie) {}
  }

  private void showPopup() {
    // Opens just right of the button, 15 pixels above its bottom: at 26x26 that is (26, 11).
    _popupMenu.show(_me, _width, _height - 15);
  }

  public void paintComponent(java.awt.Graphics g) {
    super.paintComponent(g);
    // Rebuilt only when the size changes; at 26x26 the points are (18,23), (23,18) and (18,13), a
    // small right-pointing arrow near the lower right corner.
    if ((_width != getWidth()) || (_height != getHeight())) {
      _width = getWidth();
      _height = getHeight();

      _triangle = new Polygon();
      _triangle.addPoint(_width - 8, _height - 3);
      _triangle.addPoint(_width - 3, _height - 8);
      _triangle.addPoint(_width - 8, _height - 13);
    }

    g.fillPolygon(_triangle);
  }

  public void mousePressed(MouseEvent e) {
    // Before the first paint the triangle is empty, so every press takes the timed path.
    if ((_triangle != null) && (_triangle.contains(e.getPoint()))) {
      showPopup();
    } else {
      // A second press while a thread is waiting starts no new one.
      if (_thread == null) {
        _thread = new Thread(this);
        _thread.start();
      }
    }
  }

  public void mouseReleased(MouseEvent e) {

    // Releasing before the delay cancels the popup, so a short click acts as a plain toggle.
    if (_thread != null) {
      _thread.interrupt();
      _thread = null;
    }
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }
}
