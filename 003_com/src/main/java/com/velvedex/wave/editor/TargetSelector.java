/*
 * Wraps an editable combo box in a panel so a link target can be picked from a short
 * most-recently-used list or typed in, and passes changes on as ActionEvents. The combo box's own
 * action events and every edit of its text field both go through fireActionEvent to the listeners
 * registered here, each getting an event whose source is this panel and whose command is null. The
 * inner model keeps four fixed names that can never be removed, moves the selected item to the
 * front, and caps the list at fifteen entries by evicting a non-fixed entry found by scanning from
 * the end.
 */
package com.velvedex.wave.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * UI for selecting the target for buttons. Provides an editable combo box.
 */
public class TargetSelector
    extends JPanel
    implements ActionListener, DocumentListener {

  /**
   * Outside ActionListeners, notified in the order they were added; transient, so serialization
   * skips it.
   */
  transient java.util.List _listeners;

  JComboBox _textBox;

  protected static final int MAX_HISTORY_SIZE = 8;
  protected java.util.ArrayList _history;

  protected final String[] COMBO_ARRAY_OPTIONS = {
      "_blank", "_parent", "_top", "_self"
  };

  protected java.util.List COMBO_OPTIONS;

  boolean _removeFlag = false;

  public TargetSelector(String text) {
    super(new BorderLayout(5, 0));

    _history = new java.util.ArrayList(MAX_HISTORY_SIZE);

    _listeners = new java.util.ArrayList();
    // The custom model moves each selection to the front of the list, and setEditable lets the
    // user type a name not yet in it.
    _textBox = new JComboBox(new TargetComboModel());
    _textBox.setEditable(true);
    _textBox.addActionListener(this);

    try {
      // Assumes the look and feel uses a JTextField as editor; if the cast fails, the exception is
      // printed and only combo action events, not keystrokes, reach the listeners.
      JTextField jtf = (JTextField) _textBox.getEditor().getEditorComponent();
      jtf.getDocument().addDocumentListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    add(_textBox, BorderLayout.CENTER);

    // Runs after the wiring, but _listeners is still empty, so no outside listener hears the
    // initial value; a new text is inserted at the front of the list.
    _textBox.setSelectedItem(text);
  }

  public void setText(String text) {
    _textBox.setSelectedItem(text);
  }

  public String getText() {
    // The selected item may be null; a non-String item would make the cast throw
    // ClassCastException.
    return (String) _textBox.getSelectedItem();
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == _textBox) {
      fireActionEvent();
    }
  }

  public void addActionListener(ActionListener listener) {
    _listeners.add(listener);
  }

  public void removeActionListener(ActionListener listener) {
    _listeners.remove(listener);
  }

  protected void fireActionEvent() {
    fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
  }

  /**
   * Each document callback runs on every edit of the editor text, so listeners get one event per
   * keystroke or paste.
   */
  public void removeUpdate(DocumentEvent de) {
    fireActionEvent();
  }

  public void changedUpdate(DocumentEvent de) {
    fireActionEvent();
  }

  public void insertUpdate(DocumentEvent de) {
    fireActionEvent();
  }

  /**
   * Iterates _listeners directly, so a listener that adds or removes listeners during dispatch
   * makes the fail-fast ArrayList iterator throw.
   */
  protected final void fireActionEvent(ActionEvent event) {
    Iterator iterator = _listeners.iterator();

    while (iterator.hasNext()) {
      ActionListener listener = (ActionListener) iterator.next();
      listener.actionPerformed(event);
    }
  }

  private class TargetComboModel
      implements MutableComboBoxModel, java.io.Serializable {

    private static final int MAX_SIZE = 15;
    private Vector STATIC_ITEMS;
    /**
     * Entries in display order; index 0 holds the most recently selected item.
     */
    private Vector objects = new Vector(89);
    private Vector listeners = new Vector(89);
    private Object selectedObject;

    public TargetComboModel() {
      STATIC_ITEMS = new Vector();

      STATIC_ITEMS.add("_blank");
      STATIC_ITEMS.add("_parent");
      STATIC_ITEMS.add("_top");
      STATIC_ITEMS.add("_self");

      objects.addAll(STATIC_ITEMS);
      selectedObject = "_blank";
    }

    public void addElement(Object obj) {
      insertElementAt(obj, objects.size());
    }

    public void insertElementAt(Object obj, int index) {
      // For a new item, an index above the list size makes Vector throw
      // ArrayIndexOutOfBoundsException.
      if ((obj == null) || (index < 0)) {
        return;
      }

      int top, bottom;
      int i, o;
      Object tmp;

      if (objects.contains(obj)) {
        // Moving an existing item reports the span between its old and new slots, e.g.
        // [_blank,_parent,_top,_self], inserting _top at 0 gives top 0, bottom 2 and the list
        // [_top,_blank,_parent,_self].
        index = Math.min(index, objects.size() - 1);
        top = objects.indexOf(obj);

        if (top > index) {
          bottom = top;
          top = index;
        } else {
          bottom = index;
        }

        objects.remove(obj);
        objects.add(index, obj);
        fireListEvent(ListDataEvent.CONTENTS_CHANGED, top, bottom);
      } else {

        // When full, walks back from the last entry and replaces the first non-fixed one it meets;
        // if the scan finds none, nothing is inserted.
        if (objects.size() >= MAX_SIZE) {
          i = objects.size() - 1;
          if (i < 0) {
            return;
          }

          o = i--;
          tmp = objects.get(o);

          while (i >= 0) {
            if (!STATIC_ITEMS.contains(tmp)) {
              top = (i > index) ? i : index;
              bottom = (i < index) ? i : index;

              objects.add(index, obj);
              objects.remove(tmp);
              fireListEvent(ListDataEvent.CONTENTS_CHANGED, top, bottom);

              return;
            }

            o = i--;
            tmp = objects.get(o);
          }

          return;
        }

        objects.insertElementAt(obj, index);
        fireListEvent(ListDataEvent.INTERVAL_ADDED, index, index);
      }
    }

    public void removeElement(Object obj) {
      if (obj == null) {
        return;
      }

      int index = objects.indexOf(obj);

      if (index != -1) {
        removeElementAt(index);
      }
    }

    public void removeElementAt(int index) {
      Object obj = getElementAt(index);

      // The four fixed names are never removed.
      if (STATIC_ITEMS.contains(obj)) {
        return;
      }

      // Compared by identity; selection moves to a neighbour first, and since setSelectedItem
      // moves that neighbour to the front, the index must be looked up again, e.g. removing
      // selected a from [a,b,c] selects b, giving [b,a,c] and index 1.
      if (obj == selectedObject) {
        if (index == 0) {
          setSelectedItem((getSize() == 1) ? null : getElementAt(index + 1));
        } else {
          setSelectedItem(getElementAt(index - 1));
        }
        index = objects.indexOf(obj);
      }

      objects.removeElementAt(index);
      fireListEvent(ListDataEvent.INTERVAL_REMOVED, index, index);
    }

    public Object getSelectedItem() {
      return selectedObject;
    }

    public void setSelectedItem(Object obj) {
      // Acts only when the new selection differs by equals, or replaces null with a non-null
      // value.
      if (((selectedObject != null) && !selectedObject.equals(obj)) || ((selectedObject == null) && (obj != null))) {
        selectedObject = obj;
        // The -1, -1 range is the Swing signal for a selection change rather than a list edit.
        fireListEvent(ListDataEvent.CONTENTS_CHANGED, -1, -1);

        if (!objects.contains(obj)) {
          insertElementAt(obj, 0);
        } else {
          objects.remove(obj);
          objects.add(0, obj);
        }
      }
    }

    public Object getElementAt(int index) {
      if ((index >= 0) && (index < objects.size())) {
        return objects.elementAt(index);
      } else {
        return null;
      }
    }

    public int getSize() {
      return objects.size();
    }

    public void addListDataListener(ListDataListener l) {
      listeners.addElement(l);
    }

    public void removeListDataListener(ListDataListener l) {
      listeners.removeElement(l);
    }

    /**
     * The first index argument becomes index0 of the event, so call sites pass the smaller index
     * first.
     */
    protected void fireListEvent(int type, int bottom, int top) {
      ListDataEvent evt = new ListDataEvent(this, type, bottom, top);

      for (int i = 0; i < listeners.size(); i++) {
        ListDataListener l = (ListDataListener) listeners.get(i);

        switch (type) {
          case ListDataEvent.CONTENTS_CHANGED:
            l.contentsChanged(evt);
            break;
          case ListDataEvent.INTERVAL_ADDED:
            l.intervalAdded(evt);
            break;
          case ListDataEvent.INTERVAL_REMOVED:
            l.intervalRemoved(evt);
            break;
        }
      }
    }
  }
}
