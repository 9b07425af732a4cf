/*
 * Carries a selection change: the source, the newly selected object, and a flag asking listeners
 * to show properties, which the two-argument constructor leaves false.
 */
package com.velvedex.wave.editor;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
    Object _selectedObject;
    boolean _showProperties;
    
    public SelectionEvent(Object source, Object selectedObject) {
        this(source, selectedObject, false);
    }
    
    public SelectionEvent(Object source, Object selectedObject, boolean showProperties) {
        super(source);
        _selectedObject = selectedObject;
        _showProperties = showProperties;
    }
    
    public Object getSelectedObject() {
        return _selectedObject;
    }
    
    public boolean showProperties() {
        return _showProperties;
    }
}
