/*
 * Declares a subclass that adds no members, so all its behavior comes from EditorApplet.
 */
package com.ibm.tivoli.ncw.applets;

import com.velvedex.wave.applets.editor.EditorApplet;

public class MapEditor extends EditorApplet {

}
