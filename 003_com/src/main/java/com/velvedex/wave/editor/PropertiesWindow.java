/*
 * Hosts a tabbed properties editor for the selected map visual, with four PropertiesPanel tabs and
 * OK, Apply and Close buttons. init() fetches translated labels, builds the tabs and registers
 * this window as each panel's PropertyChangeListener, which is how the Apply button gets enabled.
 * setMapData() attaches the window to a MapData as its SelectionListener, so later selection
 * changes reach the panels through selectionPerformed() and setVisual(). Pending edits are tracked
 * by the panels themselves. isModified() polls all four panels, and doApply() commits them
 * together. Switching visuals, closing and OK each pass through doApply(), and before switching or
 * closing the user is asked about unapplied changes.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.uicomponents.CenterParc;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PropertiesWindow extends JFrame implements ActionListener, SelectionListener, PropertyChangeListener {
    /**
     * Shared by all instances and fetched from TranslatorManager only on the first init(); later
     * windows reuse it.
     */
    protected static NCWTranslator translator = null;

    /**
     * Built-in English defaults; InitStrings() replaces these with translated text before any
     * component is created.
     */
    protected String PROPERTIES_WINDOW_STRING = "Properties Window";
    protected String PROPERTIES_STRING = "Properties";
    protected String PROPERTIES_TOOLTIP_STRING = "Properties";
    protected String ACTION_STRING = "Associations";
    protected String ACTION_TOOLTIP_STRING = "Entity and Tools";
    protected String SIZE_STRING = "Size & Position";
    protected String SIZE_TOOLTIP_STRING = "Size, shape and Position";
    protected String FORMAT_STRING = "Colors & Font";
    protected String FORMAT_TOOLTIP_STRING = "Colors & Font";
    protected String TITLE_STRING = "Properties for {0}";
    protected String UNSAVED_CHANGES_PROMPT_STRING = "Do you wish to save the modifications to this visual?";
    protected String UNSAVED_CHANGES_TITLE_STRING = "Properties Window";

    /**
     * These three labels also serve as the buttons' action commands, and actionPerformed()
     * compares against the same fields, so a translated label and its command stay in step.
     */
    String APPLY_STRING = "Apply";
    String OK_STRING = "OK";
    protected String CLOSE_STRING = "Close";
    /**
     * Used only as the fallback text passed to getMnemonic() when the translator has no entry for
     * the key.
     */
    protected char OK_MNEMONIC = 'a';
    protected char APPLY_MNEMONIC = 'a';
    protected char CLOSE_MNEMONIC = 'c';

    protected JTabbedPane _tabbedPane = null;
    protected PropertiesPanel _propsPanel = null;
    protected PropertiesPanel _actionPropsPanel = null;
    protected PropertiesPanel _sizePropsPanel = null;
    protected PropertiesPanel _formatPropsPanel = null;
    protected JButton _okBtn = null;
    protected JButton _applyBtn = null;
    protected JButton _closeBtn = null;
    protected MVisual _mvis = null;
    protected MapData _mapData = null;

    /**
     * The visual currently loaded into the panels; selectionPerformed() compares it by reference
     * to skip needless reloads.
     */
    protected MVisual _displayedVisual = null;

    public PropertiesWindow() {
        super("Properties Window");
        init();
    }

    

    protected void init() {
        if (translator == null) {
            // Lazy fetch, so a translator already set on the static field (by an earlier window)
            // is kept.
            translator = TranslatorManager.getInstance().getTranslator();
        }
        InitStrings();
        
        //set icon
        try {
            // The icon is optional: a missing resource or any exception during loading just leaves
            // the default frame icon.
            URL url = this.getClass().getResource("smalllogo.gif");
            if( url != null) {
                ImageIcon icon = new ImageIcon("icons/" + url);
                setIconImage(icon.getImage());
            }
        }
        catch (Exception e) {
            // ahh - failed, don't bother displaying the icon
        }
        
        JPanel mainPane;
        JPanel btnPane;
        JButton closeBtn;

        int pad = 5; // padding to use

        mainPane = new JPanel();
        mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
        mainPane.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));

        _tabbedPane = new JTabbedPane();
        _tabbedPane.setPreferredSize(new Dimension(425, 300));

        // Each panel class's static translator is assigned before that panel is constructed, so it
        // is in place while the panel builds itself.
        PropertiesPanel.translator = translator;
        _propsPanel = new PropertiesPanel();
        _propsPanel.addPropertyChangeListener(this);

        // Tab order fixes the indices setVisual() relies on: 0 properties, 1 associations, 2 size,
        // 3 format.
        _tabbedPane.addTab(PROPERTIES_STRING, null, _propsPanel, PROPERTIES_TOOLTIP_STRING);
        ActionPropertiesPanel.translator = translator;
        _actionPropsPanel = new ActionPropertiesPanel();
        _actionPropsPanel.addPropertyChangeListener(this);
        _tabbedPane.addTab(ACTION_STRING, null, _actionPropsPanel, ACTION_TOOLTIP_STRING);
        SizePropertiesPanel.translator = translator;
        _sizePropsPanel = new SizePropertiesPanel();
        _sizePropsPanel.addPropertyChangeListener(this);
        _tabbedPane.addTab(SIZE_STRING, null, _sizePropsPanel, SIZE_TOOLTIP_STRING);
        FormatPropertiesPanel.translator = translator;
        _formatPropsPanel = new FormatPropertiesPanel();
        _formatPropsPanel.addPropertyChangeListener(this);
        _tabbedPane.addTab(FORMAT_STRING, null, _formatPropsPanel, FORMAT_TOOLTIP_STRING);

        btnPane = new JPanel();
        btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.X_AXIS));
        _okBtn = new JButton(OK_STRING);
        // The mnemonic key is looked up in the translator, falling back to the built-in default
        // character.
        char mnemonic = getMnemonic("propertieswindow.okmnemonic", "" + OK_MNEMONIC);
        _okBtn.setMnemonic(mnemonic);
        _okBtn.setActionCommand(OK_STRING);
        _okBtn.addActionListener(this);
        _okBtn.setEnabled(true);

        btnPane.add(_okBtn);
        btnPane.add(Box.createHorizontalGlue());
        _applyBtn = new JButton(APPLY_STRING);
        mnemonic = getMnemonic("propertieswindow.applymnemonic", "" + APPLY_MNEMONIC);
        _applyBtn.setMnemonic(mnemonic);
        _applyBtn.setActionCommand(APPLY_STRING);
        _applyBtn.addActionListener(this);
        // Starts disabled; propertyChange() enables it on the first edit, and doApply() or reset()
        // disables it again.
        _applyBtn.setEnabled(false);
        btnPane.add(_applyBtn);
        btnPane.add(Box.createHorizontalGlue());
        closeBtn = new JButton(CLOSE_STRING);
        mnemonic = getMnemonic("propertieswindow.closemnemonic", "" + CLOSE_MNEMONIC);
        closeBtn.setMnemonic(mnemonic);
        closeBtn.setActionCommand(CLOSE_STRING);
        closeBtn.addActionListener(this);

        btnPane.add(closeBtn);

        mainPane.add(_tabbedPane);
        mainPane.add(Box.createVerticalStrut(5));
        mainPane.add(btnPane);

        getContentPane().add(mainPane);
        pack();
        CenterParc.centerOnScreen(this);
    }

    public void setMapData(MapData map) {
        // Detach from the previous map first, so its selection changes no longer reach this
        // window.
        if ( _mapData != null) {
            _mapData.removeSelectionListener(this);
        }
        _mapData = map;
        // A null map hides the window; no listener is registered.
        if ( map == null) {
            setVisible(false);
            return;
        }
        else {
            _mapData.addSelectionListener(this);
        }

    }

    /**
     * check if the window is visible. If it is visible, then change the selected 
     * visual. Otherwise nothing
     **/
    public void selectionPerformed(SelectionEvent event) {
        // While hidden, selection changes are ignored; setVisible(true) loads the current
        // selection when the window is shown again.
        if ( ! isVisible() )
            return; //nothing to do here
            
        MVisual newSelectedVisual = _mapData.getSelected();
        // Clearing the selection forgets the displayed visual but leaves the panels showing their
        // last contents.
        if ( newSelectedVisual == null ) {
            _displayedVisual = null;
            return; //nothing to do here
        }
        
        if (_displayedVisual == null) { //none was displayed previously
            _displayedVisual = newSelectedVisual;
        }
        else {
            // Reference comparison: reselecting the same visual does not reload the panels or
            // re-prompt about unsaved edits.
            if ( _displayedVisual == newSelectedVisual ) {
                return; //visual didn't change. so no point going through the formalities 
                        //of changethe visual.
            }
            else {
                _displayedVisual = newSelectedVisual;
            }
                        
        }
        setVisual(_displayedVisual);        
    }

    protected void setVisual(MVisual visual) {
        PropertiesPanel pp[] = { _propsPanel, _actionPropsPanel, _formatPropsPanel, _sizePropsPanel };
       
        // Loading a new visual replaces the panels' contents, so pending edits are offered for
        // apply first; answering No skips doApply() and loading proceeds.
        if ( isModified() ) {
            int result = JOptionPane.showConfirmDialog(null, UNSAVED_CHANGES_PROMPT_STRING, UNSAVED_CHANGES_TITLE_STRING, JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                doApply();
            }
        }
        // Wait cursor only around the panel loading loop; it is restored even when visual is null.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        for (int i = 0; i < pp.length; i++) {
            pp[i].setVisual(visual, _mapData);
        }
        setCursor(Cursor.getDefaultCursor());

        if (visual != null) {
            Object[] args = { visual.getName()};
            setTitle(MessageFormat.format(TITLE_STRING, args));
            // Tabs 1 and 3 are greyed out when their panel built no components for this visual,
            // e.g. the associations panel adding nothing disables tab 1.
            _tabbedPane.setEnabledAt(1, _actionPropsPanel.getComponentCount() != 0);
            _tabbedPane.setEnabledAt(3, _formatPropsPanel.getComponentCount() != 0);

            // if the selected tab has NO components, move to tab 0 which is 
            // always present
            JPanel selectedPanel = (JPanel) _tabbedPane.getComponentAt(_tabbedPane.getSelectedIndex());
            if (selectedPanel.getComponentCount() == 0)
                _tabbedPane.setSelectedIndex(0);
            pack();
        }

    }

    /**
     * Enables the apply button when a property changes
     * value.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        // Any property event from any of the four panels marks the window as having unapplied
        // changes.
        _applyBtn.setEnabled(true);
    }

    public void actionPerformed(ActionEvent ae) {
        String ac = ae.getActionCommand();
        if (CLOSE_STRING.equals(ac)) {
            // canClose() returns true in every path, so Close always hides the window after the
            // optional apply prompt.
            if ( canClose() ) {
                setVisible(false);
                reset();
            }
        }
        else if (APPLY_STRING.equals(ac)) {
            doApply();
        }
        else if (OK_STRING.equals(ac)) {
            // OK applies without prompting and then hides and resets the panels. doApply() does
            // nothing when no panel is modified.
            doApply();
            setVisible(false);
            reset();
        }
    }

    /**
     * When shown, display the currently selected visual, then pass
     * the display information to the superclass.
     */
    public void setVisible(boolean visible) {
        // Loading happens before super.setVisible(), so the panels are filled before the frame
        // appears; isVisible() is still false during this load.
        if ( visible && _mapData != null) {
            _displayedVisual = _mapData.getSelected();
            setVisual(_displayedVisual);
        }
        super.setVisible(visible);
    }

    /** 
     * reset the panels and the apply button
     **/
    protected void reset() {
        // Resets every panel and turns Apply off. Called after Close and OK, once the window is
        // hidden.
        _propsPanel.reset();
        _actionPropsPanel.reset();
        _formatPropsPanel.reset();
        _sizePropsPanel.reset();
        _applyBtn.setEnabled(false);
    }
    
    /**
     * return true if any one of the properties tabs has been modified
     **/
    protected boolean isModified() {
        // Same panel set as setVisual() and doApply(); the loop stops at the first modified panel.
        PropertiesPanel pp[] = { _propsPanel, _actionPropsPanel, _formatPropsPanel, _sizePropsPanel };
        boolean isModified = false;
        for ( int i = 0; i < pp.length; i ++ ) {
            if ( pp[i].isModified() ) {
                isModified = true;
                break;
            }            
        }
        return isModified;
    }

    /**
     * Called when the windows is attempting to close. If there are uncommitted changes, ask
     * the user if he/she preferse to do an apply
     **/
    protected boolean canClose() {
        // The prompt only offers to apply; answering No keeps the edits unapplied until reset()
        // runs in actionPerformed().
        if ( isModified() ) {
            int result = JOptionPane.showConfirmDialog(null, UNSAVED_CHANGES_PROMPT_STRING, UNSAVED_CHANGES_TITLE_STRING, JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                doApply();
            }            
        } 

        return true;
    }

    /**
     * applies the changes of all panels if any of them has been modified
     **/
    protected void doApply() {
        // Skips the commit entirely, leaving Apply's state unchanged, when no panel reports a
        // modification.
        if ( ! isModified() )
            return;
        _propsPanel.doApply();
        _actionPropsPanel.doApply();
        _formatPropsPanel.doApply();
        _sizePropsPanel.doApply();
        _applyBtn.setEnabled(false);
    }
    
    private void InitStrings() {
        PROPERTIES_STRING = translator.str("propertieswindow.properties", "Properties");
        PROPERTIES_TOOLTIP_STRING = translator.str("propertieswindow.properties", "Properties");
        
        ACTION_STRING = translator.str("propertieswindow.associations", "Associations");
        ACTION_TOOLTIP_STRING = translator.str("propertieswindow.entityandtools", "Entity and Tools");
        
        SIZE_STRING = translator.str("propertieswindow.sizeandposition", "Size & Position");
        SIZE_TOOLTIP_STRING = translator.str("propertieswindow.sizeshapeandposition", "Size, shape and Position");
        
        FORMAT_STRING = translator.str("propertieswindow.colorsandfont", "Colors & Font");
        FORMAT_TOOLTIP_STRING = translator.str("propertieswindow.colorsandfont", "Colors & Font");
        TITLE_STRING = translator.str("propertieswindow.propertiesfor", "Properties for {0}");
        UNSAVED_CHANGES_PROMPT_STRING = translator.str("propertieswindow.wishtosave", "Do you wish to save the modifications to this visual?");
        UNSAVED_CHANGES_TITLE_STRING = translator.str("propertieswindow.propertieswindow", "Properties Window");
        
        APPLY_STRING = translator.str("propertieswindow.apply", "Apply");
        OK_STRING = translator.str("propertieswindow.ok", "OK");
        CLOSE_STRING = translator.str("propertieswindow.close", "Close");   
    }
    
    protected char getMnemonic(String key, String defaultVal) {
        // If the lookup throws, the mnemonic stays '0'.
        char result = '0';
        try {
            result = translator.str(key, defaultVal).charAt(0);
        }
        catch (Exception e) {
        }
        return result;
    }
}
