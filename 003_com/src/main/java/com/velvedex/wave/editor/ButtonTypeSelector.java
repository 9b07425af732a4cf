/*
 * Shows three mutually exclusive toggle buttons that pick a shape, reported as "rectangle",
 * "rounded" or "ellipse". createToggleButton puts each button in one shared ButtonGroup, gives it
 * its shape string as action command and sends its clicks to actionPerformed. actionPerformed
 * re-fires one event from this panel to the registered listeners, who read the choice with
 * getSelectedItem.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class ButtonTypeSelector extends javax.swing.JPanel implements ActionListener {

    JToggleButton _tb_rectangle, _tb_rounded, _tb_ellipse;
    Dimension 				_buttonSize;
    /**
     * Created by the first addActionListener, so a null vector means no listener was ever added
     * and fireActionEvent returns at once.
     */
    java.util.Vector       	_listeners;
    ButtonGroup       		_group = null;

    static NCWTranslator translator = null;

    public ButtonTypeSelector() {
        this("rectangle");
    }

    public ButtonTypeSelector(String button_type) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }

        _tb_rectangle = createToggleButton("v_button_rectangle.gif", "rectangle",
                        translator.str("buttontypeselector.rectangle"	, "Rectangle"));
        _tb_rounded = createToggleButton("v_button_rounded.gif", "rounded",
                        translator.str("buttontypeselector.roundedrectangle", "Rounded rectangle"));
        _tb_ellipse = createToggleButton("v_button_ellipse.gif", "ellipse",
                        translator.str("buttontypeselector.ellipse"	, "Ellipse"));
        add(_tb_rectangle);
        add(_tb_rounded);
        add(_tb_ellipse);
        // Runs after all three buttons exist; an unknown type such as "diamond" falls back to the
        // rectangle button.
        setSelectedItem(button_type);
    }

    /**
     * Each of the three buttons leads to the same notification; events from any other source are
     * ignored.
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        if(source == _tb_rectangle) {
            fireActionEvent();
        }
        else if(source == _tb_rounded) {
            fireActionEvent();
        }
        else if(source == _tb_ellipse) {
            fireActionEvent();
        }
    }

    /**
     * value must not be null, since equals is called on it directly; the ButtonGroup deselects the
     * previously selected button by itself.
     */
    public void setSelectedItem(String value) {
        if(value.equals("rectangle")) {
            _tb_rectangle.setSelected(true);
        }
        else if(value.equals("rounded")) {
            _tb_rounded.setSelected(true);
        }
        else if(value.equals("ellipse")) {
            _tb_ellipse.setSelected(true);
        }else{
            _tb_rectangle.setSelected(true);
        }
    }

    public String getSelectedItem() {
        // The selected model carries the action command set in createToggleButton, so the result
        // is one of the three shape strings, or "rectangle" when nothing is selected.
        ButtonModel bmodel = _group.getSelection();
        if(bmodel == null)
            return "rectangle";
        return bmodel.getActionCommand();
    }

    public void addActionListener(ActionListener listener) {
        if(_listeners == null)
            _listeners = new java.util.Vector();
        _listeners.addElement(listener);
    }

    public void removeActionListener(ActionListener listener) {
        if(_listeners == null)
            return;
        _listeners.removeElement(listener);
    }

    protected void fireActionEvent() {
        if(_listeners == null)
            return;
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_FIRST,
                                         "Justify Change");
        // Listeners are called from the last added back to the first; all receive the same event,
        // whose source is this panel.
        for(int i = _listeners.size() - 1; i >= 0; --i) {
            ((ActionListener) _listeners.elementAt(i)).actionPerformed(ae);
        }
    }

    private JToggleButton createToggleButton(String iconName, String actionCommand, String toolTip) {
        // The size and group are made by the first call only, so all three buttons share one group
        // and one 26 by 26 size.
        if(_group == null) {
            _buttonSize = new Dimension(26, 26);
            _group = new ButtonGroup();
        }
        JToggleButton b = new JToggleButton();
        // A missing or unreadable icon is logged to stderr and the button is still returned, just
        // without an image.
        try{
            ImageIcon icon = new ImageIcon(getClass().getResource("icons/" +iconName));
            b.setIcon(icon);
        }
        catch(Exception e) {
			System.err.println("ButtonTypeSelector.createToggleButton() failed to load " + iconName);
        }
        Font f = b.getFont();
        // Shrinks the text to three quarters, truncated: a 12 point font becomes 9 point.
        b.setFont(new Font(f.getName(), f.getStyle(), (int) (f.getSize() * 0.75)));
        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setHorizontalTextPosition(SwingConstants.CENTER);
        _group.add(b);
        b.setToolTipText(toolTip);
        b.setPreferredSize(_buttonSize);
        b.setMaximumSize(_buttonSize);
        b.setActionCommand(actionCommand);
        b.addActionListener(this);
        return b;
    }
}
