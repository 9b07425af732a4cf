/*
 * Builds the right-click context menus for the map editor and shows one of them at a given point.
 * Over a visual, show() first selects that visual, so the cut, copy, delete and z-order items act
 * on the map's current selection. Over empty background it offers only Paste, enabled according to
 * the clipboard state. The click position is kept in _x and _y so Paste places the visual where
 * the menu was opened.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MVisual;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RendererPopup implements SelectionListener {
    /**
     * The two menus built once in the constructor; only their enabled state and position vary
     * afterwards.
     */
    JPopupMenu _visualMenu, _backgroundMenu;
    JMenuItem _delete,_cut;
    JMenuItem _copy,_paste,_bringToFront,_sendToBack,_properties;
    /**
     * Every menu action calls this map, so setMapData() changes the target of all items.
     */
    MapData _activeMap;
    JFrame _propertiesWindow;
    /**
     * Coordinates of the most recent show() call, read later by the Paste action.
     */
    int _x, _y;

    // translator for the menu item strings
    protected static NCWTranslator translator = null;


    public RendererPopup(MapData map, JFrame propertiesWindow) {
        // The Properties item shows this frame. Whatever the frame does on setVisible(true)
        // decides what gets displayed.
        _propertiesWindow = propertiesWindow;

        // get a translator instance
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }


        _activeMap = map;
        _delete = new JMenuItem(translator.str("rendererpopup.delete", "Delete"));
        _delete.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               _activeMap.deleteSelected();
           }
        });
        _cut = new JMenuItem(translator.str("rendererpopup.cut", "Cut"));
        _cut.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               _activeMap.cutVisual();
           }
        });
        _copy = new JMenuItem(translator.str("rendererpopup.copy", "Copy"));
        _copy.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               _activeMap.copyVisual();
           }
        });
        _paste = new JMenuItem(translator.str("rendererpopup.paste", "Paste"));
        _paste.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               _activeMap.pasteVisual(_x, _y);
           }
        });
        _properties = new JMenuItem(translator.str("rendererpopup.properties", "Properties..."));
        _properties.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               _propertiesWindow.setVisible(true);
           }
        });

        _sendToBack = new JMenuItem(translator.str("rendererpopup.sendtoback", "Send to Back"));
        _sendToBack.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               _activeMap.moveVisualToBack();
           }
        });

        _bringToFront = new JMenuItem(translator.str("rendererpopup.bringtofront", "Bring to Front"));
        _bringToFront.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               _activeMap.moveVisualToFront();
           }
        });

        _backgroundMenu = new JPopupMenu();
        // Paste appears only on the background menu, never on the visual menu.
        _backgroundMenu.add(_paste);



        _visualMenu = new JPopupMenu();
        _visualMenu.add(_cut);
        _visualMenu.add(_copy);
        _visualMenu.add(_delete);
        _visualMenu.add(new JPopupMenu.Separator());
        _visualMenu.add(_sendToBack);
        _visualMenu.add(_bringToFront);
        _visualMenu.add(new JPopupMenu.Separator());
        _visualMenu.add(_properties);

    }

    public void setMapData(MapData map)
    {
        // Unregister from the old map so its selection events stop reaching this popup.
        if (_activeMap != null )
            _activeMap.removeSelectionListener(this);

        _activeMap = map;
        _activeMap.addSelectionListener(this);
    }

    /**
     * NOTE this is currently not used
     */
    public void selectionPerformed(SelectionEvent se) {

    }

    public void show(JComponent parent, int x, int y) {
        // Stored before the menu appears, because the Paste listener runs later and reads these
        // fields.
        _x = x;
        _y = y;
        if (_activeMap != null) {
            MVisual overVisual = null;

            overVisual = _activeMap.getOverVisual();

            if (overVisual != null ) {
                // Selecting the visual under the pointer before showing the menu makes Delete,
                // Cut, Copy and the z-order items act on that visual.
                _activeMap.select(overVisual);
                _visualMenu.show(parent,x,y);
            } else {
                // Paste is re-enabled or disabled each time the background menu opens, based on
                // the map's clipboard state at that moment.
                _paste.setEnabled(_activeMap.isClipboardFull());
                _backgroundMenu.show(parent,x,y);
            }
        }
    }
}
