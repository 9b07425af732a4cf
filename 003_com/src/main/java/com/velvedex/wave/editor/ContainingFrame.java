/*
 * Lets the editor set its host window's menu bar and title, and ask the host to close.
 */
package com.velvedex.wave.editor;

import javax.swing.JMenuBar;

public interface ContainingFrame {
    public void setJMenuBar(JMenuBar jmb);
    public void doEditorClose();
    public void setTitle(String t);
}
