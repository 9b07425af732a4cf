/*
 * Supplies the size and position tab of the properties window. It names eight geometry property
 * keys that the PropertiesPanel superclass uses to pick the visual's properties, maps each key to
 * a translated label, and lays the resulting label and editor pairs out in a scrolling grid. The
 * static label strings are refreshed from the shared translator on every construction, before they
 * are stored in the display-name map.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SizePropertiesPanel extends PropertiesPanel {
    static String X_STRING = "X";
    static String Y_STRING = "Y";
    static String X2_STRING = "X2";
    static String Y2_STRING= "Y2";
    static String WIDTH_STRING = "Width";
    static String HEIGHT_STRING = "Height";
    static String ARC_DIAMETER_STRING = "Arc Diameter";
    static String THICKNESS_STRING = "Thickness";

    static NCWTranslator translator = null;


    /**
     * These keys must match those put into _displayNameMap in the constructor, which supplies each
     * key's label.
     */
    private String[] _supportedProperties = { "x", "y", "x2", "y2", "w", "h", "arc diameter", "thickness" };

    public SizePropertiesPanel() {
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }
        // Labels are translated before the puts below, because the map stores the string values
        // current at that moment.
        InitStaticStrings();
        _displayNameMap.put("x", X_STRING);
        _displayNameMap.put("y", Y_STRING);
        _displayNameMap.put("x2", X2_STRING);
        _displayNameMap.put("y2", Y2_STRING);
        _displayNameMap.put("w", WIDTH_STRING);
        _displayNameMap.put("h", HEIGHT_STRING);
        _displayNameMap.put("arc diameter", ARC_DIAMETER_STRING);
        _displayNameMap.put("thickness", THICKNESS_STRING);
    }

    // By overriding this method we allow the superclass to connect to some components.
    protected String[] getSupportedProperties() {
        return  _supportedProperties;
    }

    //----------------------------------------------------------------------------
    public void showControls() {
        // Earlier controls are cleared on every call; with no elements the panel stays empty, and
        // PropertiesWindow treats an empty selected panel as a cue to switch back to the first
        // tab.
        removeAll();
        if ( _elements.size() == 0 )
            return; // no components found

        // do not worry about too much layout stuff unless there are components

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel mainPane = new JPanel();
        mainPane.setAlignmentY(0);
        mainPane.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 4, 2, 4);

        int x = 0;
        int y = 0;
        // Label i and editor i sit side by side in columns x and x+1, two pairs per row: x runs 0,
        // 2, then 4 wraps to 0 on the next row. With five pairs, rows 0 and 1 are full and the
        // fifth pair lands at row 2, column 0.
        for ( int i = 0 ; i < _lhsComponents.size(); i ++ ) {
            if ( x >= 3 ) {
                x = 0;
                y ++;
            }

            // Labels are right-aligned against their editors, and the editors are left-aligned.
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridy = y;
            gbc.gridx = x;
            mainPane.add((Component)_lhsComponents.get(i), gbc);

            gbc.gridx = x + 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;

            mainPane.add((Component)_rhsComponents.get(i), gbc);
            x += 2;
        }

        int pad = 5; // padding to use

        // The grid scrolls within the tab, and the glue added below takes the spare height so the
        // grid stays at the top.
        JScrollPane scrollPane = new JScrollPane(mainPane);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
        add(scrollPane);

        add(Box.createVerticalGlue());
    }

    /**
     * Static, so each new panel overwrites the shared labels with the current translator's text.
     */
    private static void InitStaticStrings() {
        X_STRING = translator.str("sizepropertiespanel.x", "X");
        Y_STRING = translator.str("sizepropertiespanel.y", "Y");
        X2_STRING = translator.str("sizepropertiespanel.x2", "X2");
        Y2_STRING = translator.str("sizepropertiespanel.y2", "Y2");
        WIDTH_STRING = translator.str("sizepropertiespanel.width", "Width");
        HEIGHT_STRING = translator.str("sizepropertiespanel.height", "Height");
        ARC_DIAMETER_STRING = translator.str("sizepropertiespanel.arcdiameter", "Arc Diameter");
        THICKNESS_STRING = translator.str("sizepropertiespanel.thickness", "Thickness");
    }
}
