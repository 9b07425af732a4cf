/*
 * Row of three toggle buttons for left, center and right alignment, held in one ButtonGroup so
 * only one can be selected at a time. Each button's action command is one of the alignment
 * constants, so getSelectedItem reads the choice straight from the group. A click reaches
 * actionPerformed and is re-sent to the selector's own listeners as a "Justify Change" event.
 * Calling setSelectedItem changes the selection without sending that event.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public
class
JustifySelector
extends JPanel
implements ActionListener
{


    /**
     * These constants serve both as the buttons' action commands and as the values accepted by
     * setSelectedItem and returned by getSelectedItem.
     */
    public static final String LEFT_ALIGNMENT = "left";
    public static final String RIGHT_ALIGNMENT = "right";
    public static final String CENTER_ALIGNMENT = "center";

    JToggleButton _tb_leftJustify;
    JToggleButton _tb_centerJustify;
    JToggleButton _tb_rightJustify;
    /**
     * Created by the first createToggleButton call together with _buttonSize, so buttons must be
     * made through that method.
     */
    javax.swing.ButtonGroup _group = null;
    Dimension _buttonSize;

    /**
     * Created on the first addActionListener; while it is null there are no listeners and
     * fireActionEvent does nothing.
     */
    Vector _listeners;

    static NCWTranslator translator = null;

    public
    JustifySelector() {
        this(LEFT_ALIGNMENT);
    }

    public
    JustifySelector(String alignment) {
        // Buttons sit left-aligned with a 2-pixel horizontal gap and no vertical gap.
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        if (translator == null)
            translator = TranslatorManager.getInstance().getTranslator();

        // Add justify buttons
        _tb_leftJustify = createToggleButton("leftjustify.gif", LEFT_ALIGNMENT, translator.str("justifyselector.leftalign","Left alignment"));
        _tb_centerJustify = createToggleButton("centerjustify.gif", CENTER_ALIGNMENT, translator.str("justifyselector.centeralign","Center alignment"));
        _tb_rightJustify = createToggleButton("rightjustify.gif", RIGHT_ALIGNMENT, translator.str("justifyselector.rightalign","Right alignment"));

        add(_tb_leftJustify);
        add(_tb_centerJustify);
        add(_tb_rightJustify);
        // An unknown alignment selects left.
        setSelectedItem(alignment);
    }

    public void
    actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        // All three buttons fire the same event; listeners learn the new value by calling
        // getSelectedItem.
        if (source == _tb_leftJustify) {
            fireActionEvent();
        } else if (source == _tb_centerJustify) {
            fireActionEvent();
        } else if (source == _tb_rightJustify) {
            fireActionEvent();
        }
    }

    public void
    setSelectedItem(String value) {
        // The value must not be null, since equals is called on it. Anything unrecognized, e.g.
        // "full", selects the left button.
        if (value.equals(LEFT_ALIGNMENT)) {
            _tb_leftJustify.setSelected(true);
        } else if (value.equals(CENTER_ALIGNMENT)) {
            _tb_centerJustify.setSelected(true);
        } else if (value.equals(RIGHT_ALIGNMENT)) {
            _tb_rightJustify.setSelected(true);
        } else {
            _tb_leftJustify.setSelected(true);
        }
    }

    public String
    getSelectedItem() {

        // The selection is null only when no button is selected; left is then reported.
        ButtonModel bmodel = _group.getSelection();
        if (bmodel == null)
            return LEFT_ALIGNMENT;
        else
            return bmodel.getActionCommand();

    }

    public void
    addActionListener(ActionListener listener) {
        if (_listeners == null) {
            _listeners = new Vector();
        }
        _listeners.addElement(listener);
    }

    public void
    removeActionListener(ActionListener listener) {
        if (_listeners == null) {
            return;
        }
        _listeners.removeElement(listener);
    }

    protected void
    fireActionEvent() {
        if (_listeners == null) {
            return;
        }
        // A single event is built with this selector as its source and is delivered from the most
        // recently added listener to the first.
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Justify Change");
        for (int i = _listeners.size() - 1; i >= 0; i--) {
            ((ActionListener)_listeners.elementAt(i)).actionPerformed(ae);
        }
    }

    private JToggleButton
    createToggleButton(String iconName, String actionCommand, String toolTip) {
        if (_group == null) {
            // One 26 by 26 size object is shared by all buttons as both preferred and maximum
            // size.
            _buttonSize = new Dimension(26, 26);
            _group = new javax.swing.ButtonGroup();
        }
        // Icons are looked up in an icons folder beside this class.
        ImageIcon icon = new ImageIcon(getClass().getResource("icons/" + iconName));
        JToggleButton b = new JToggleButton(icon);
        Font f = b.getFont();
        // The font is shrunk to 75% and truncated to whole points; for example, 13 × 0.75 = 9.75
        // gives 9.
        b.setFont(new Font(f.getName(), f.getStyle(), (int) (f.getSize() * 0.75)));
        b.setVerticalTextPosition(AbstractButton.BOTTOM);
        b.setHorizontalTextPosition(AbstractButton.CENTER);
        _group.add(b);

        b.setToolTipText(toolTip);
        b.setPreferredSize(_buttonSize);
        b.setMaximumSize(_buttonSize);
        b.setActionCommand(actionCommand);
        // Every button reports to this selector, which relays the click to its own listeners.
        b.addActionListener((ActionListener) this);
        return b;
    }


} // JustifySelector
