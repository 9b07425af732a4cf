/*
 * Callback for objects told about selection changes through SelectionEvent.
 */
package com.velvedex.wave.editor;

public interface SelectionListener {
    public void selectionPerformed(SelectionEvent se);
}
