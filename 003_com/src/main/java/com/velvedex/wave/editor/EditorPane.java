/*
 * Abstract panel contract for an editing pane: it supplies its own toolbar and menu entries,
 * exposes a modified flag and change listeners, and has a start step returning a boolean.
 */
package com.velvedex.wave.editor;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public abstract class EditorPane
        extends JPanel {

    public abstract JComponent getToolBar();

    public abstract OrderedDictionary getMenuBar();

    public abstract void addChangeListener(ChangeListener l);

    public abstract void removeChangeListener(ChangeListener l);

    public abstract boolean isModified();

    public abstract boolean start();

}
