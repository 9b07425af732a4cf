package com.velvedex.wave.editor;

/**
 * A set of standard services for the map editor.
 */
public interface MapGroupServices {
    /**
     * Each list is whatever the server last returned and may be null.
     */
    public String[] getEntityList();
    public String[] getDataSourceList();
    public String[] getAclList();
}
