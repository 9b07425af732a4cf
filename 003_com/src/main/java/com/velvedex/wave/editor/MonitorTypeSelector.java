/*
 * Shows two icon toggle buttons, one per monitor type, and notifies its own action listeners with
 * a "Monitor Change" event whenever either is pressed. Both buttons share one ButtonGroup, so
 * pressing one deselects the other, and each button's action command is the type name that
 * getSelectedItem returns. setSelectedItem only calls setSelected, so choosing a type in code
 * fires no event to listeners.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MMonitor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Toolbar style widget to select a monitor type
 */
public class MonitorTypeSelector extends JPanel
    implements ActionListener {
    JToggleButton _tb_lavalamp, _tb_histogram;
    Dimension _buttonSize;
    /**
     * Created on the first addActionListener call; while null, fireActionEvent does nothing.
     */
    Vector _listeners;
    /**
     * Created by the first createToggleButton call, so both buttons join the same group.
     */
    ButtonGroup _group = null;
    
    /**
     * get the translator
     */
    static NCWTranslator translator = null;

    public MonitorTypeSelector() {
        this("lavalamp");
    }

    public MonitorTypeSelector(String button_type) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        
	if (translator == null) translator = TranslatorManager.getInstance().getTranslator();
        
        // Icon names are built from the monitor tag as "v_" + tag + "_lavalamp.gif", loaded from
        // an icons folder next to this class.
        _tb_lavalamp=createToggleButton("v_"+MMonitor.getTag()+"_"+"lavalamp"+".gif", "lavalamp", translator.str("monitortypeselector.lavalampmonitor", "Lava-lamp Monitor"));
            
        _tb_histogram=createToggleButton("v_"+MMonitor.getTag()+"_"+"histogram"+".gif", "histogram", translator.str("monitortypeselector.histogrammonitor", "Histogram Monitor"));

        add(_tb_lavalamp);
        add(_tb_histogram);
            
        // Both buttons must exist before a type can be selected.
        setSelectedItem(button_type);
    }

    public void actionPerformed(ActionEvent ae) {
        Object source=ae.getSource();

        // Both buttons fire the same event, so listeners call getSelectedItem to learn which type
        // was chosen.
        if (source==_tb_lavalamp) {
            fireActionEvent();
        } else if (source==_tb_histogram) {
            fireActionEvent();
        }
    }

    public void setSelectedItem(String value) {
        // value must be non-null; any name other than the two types selects lavalamp.
        if (value.equals("lavalamp")) {
            _tb_lavalamp.setSelected(true);
        } else if (value.equals("histogram")) {
            _tb_histogram.setSelected(true);
        } else {
            //Any unknown types should be generic
            _tb_lavalamp.setSelected(true);
        }
    }

    public String getSelectedItem() {
        String retval=null;
        ButtonModel bmodel=_group.getSelection();
        // With no button selected, the result defaults to "lavalamp".
        if (bmodel==null) return "lavalamp";
        
        retval=bmodel.getActionCommand();

        return retval;
    }

    public void addActionListener(ActionListener listener) {
        if (_listeners==null) {
            _listeners = new Vector();
        }
        // A listener added twice is stored only once.
        if (!_listeners.contains(listener)) {
            _listeners.addElement(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        if (_listeners==null) {
            return;
        }
        _listeners.removeElement(listener);
    }
    
    protected void fireActionEvent() {
        if (_listeners==null) {
            return;
        }
        ActionEvent ae=new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Monitor Change");
        // Listeners are notified in reverse order of registration.
        for (int i=_listeners.size()-1; i>=0; i--) {
            ((ActionListener) _listeners.elementAt(i)).actionPerformed(ae);
        }
    }

    private JToggleButton createToggleButton(String iconName,
        String actionCommand, String toolTip) {

        if (_group==null) {
            // The 26×26 size and the group are created once and reused for every button.
            _buttonSize = new Dimension(26, 26);
            _group = new ButtonGroup();
        }
        JToggleButton b = new JToggleButton();
        // If the icon cannot be loaded, the exception is caught and the button is kept without an
        // icon.
        try {
            ImageIcon icon = new ImageIcon(
                this.getClass().getResource("icons/"+iconName));
            b.setIcon(icon);
        } catch (Exception ex) {
            System.err.println("MonitorTypeSelector.createToggleButton() " +
                "failed to load " + iconName);
        }

        Font f=b.getFont();
        // The font is scaled to 75%, e.g. 12 pt becomes 9 pt after the int cast.
        b.setFont(new Font(f.getName(), f.getStyle(), (int) (f.getSize()*0.75)));
        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setHorizontalTextPosition(SwingConstants.CENTER);

        _group.add(b);
        b.setToolTipText(toolTip);


        b.setPreferredSize(_buttonSize);
        b.setMaximumSize(_buttonSize);

        // The action command is the type name that getSelectedItem reports.
        b.setActionCommand(actionCommand);
        b.addActionListener(this);

        return b;
    }
}
