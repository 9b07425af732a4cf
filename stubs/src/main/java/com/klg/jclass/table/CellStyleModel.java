/*
 * Stand-in for the JClass table library (not served by any registry): the style of a group of
 * cells; here, the renderer that draws them.
 */
package com.klg.jclass.table;

import com.klg.jclass.cell.renderers.JCStringCellRenderer;

public interface CellStyleModel
{
    void setCellRenderer(JCStringCellRenderer renderer);
}
