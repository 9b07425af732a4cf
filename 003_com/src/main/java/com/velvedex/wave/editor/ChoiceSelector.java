package com.velvedex.wave.editor;

import java.util.StringTokenizer;

import javax.swing.JComboBox;

public class ChoiceSelector extends JComboBox {

    public ChoiceSelector(String choices) {
        super();
        // Choices are separated by "/", so "a/b/c" gives three items; empty segments are skipped
        // and leading or trailing slashes add nothing.
        StringTokenizer options = new StringTokenizer(choices, "/");
        while(options.hasMoreTokens())
            addItem(options.nextToken());
    }

    // does nothing when the JComboBox is empty
    public void removeAllItems() {
        if(getItemCount() != 0)
            super.removeAllItems();
    }

    // does nothing when the JComboBox is empty
    public void setSelectedItem(Object item) {
        if(getItemCount() != 0) {
            super.setSelectedItem(item);
        }
    }

}
