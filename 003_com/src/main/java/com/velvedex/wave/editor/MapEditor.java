/*
 * Provides a Swing editing panel for maps that are loaded from and saved to a server through a
 * MapDataGroup. The constructor lays out a split pane with a map properties panel beside a
 * scrolling MapRenderer. It also builds translated menus and a toolbar, and starts with no map
 * selected. start() then creates the map group that every file and edit action goes through. Menu
 * items, tool buttons and keys on the renderer lead to doAction methods that act on the MapData
 * named by _currentMapName. selectMap switches that map and rewires the views and the change
 * listener, while setEnabledState and stateChanged keep the controls in step with the open map and
 * its selection.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MLine;
import com.velvedex.wave.abstractmap.MLineEntity;
import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.abstractmap.WaveMap;
import com.velvedex.wave.editor.glue.ResourceGlue;
import com.velvedex.wave.editor.glue.UserGlue;
import com.velvedex.wave.uicomponents.SmartMenu;
import com.velvedex.wave.utility.Utility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as action listener for its own tool buttons and as change listener on the selected MapData,
 * so selection changes in the map arrive in stateChanged; it also keeps its own listener list,
 * which fireChangeEvent notifies.
 */
public class MapEditor extends EditorPane implements ActionListener, MapEditorResources, ChangeListener {

   /**
    * Created in start() and null before that, which is why actionPerformed returns early while it
    * is null; the constructor can still call selectMap(null), because with no current map that
    * call never reads it.
    */
   MapDataGroup _maps;
   /**
    * Key of the open map in _maps, or null when no map is open; most actions check it or pass it
    * to getMapData, and selectMap is where it is set to a map name.
    */
   String _currentMapName;
   /**
    * Listeners registered on this editor through addChangeListener; fireChangeEvent walks it from
    * the last element to the first.
    */
   private Vector changeListeners;

   JSplitPane _splitbase;

   /**
    * Shown by doActionProperties; selectMap hands it the current MapData, or null when no map is
    * open.
    */
   PropertiesWindow _propertiesWindow;

   /**
    * Draws the selected map inside _mapContainer, serves as the listener of the View menu items
    * and supplies the grid settings that the key listener reads.
    */
   MapRenderer _renderer;
   JScrollPane _mapContainer ;
   JPanel _mapSection;

   JPanel _visualContainer;

   MapProperties _mapProperties;

   JToolBar _toolsPanel;

   JToolBar _tools;
   /**
    * Toolbar for adding visuals, placed under the map in _mapSection rather than in _tools; its
    * MapData follows selectMap.
    */
   MVAddToolBar _visuals;
   JButton _t_newMap, _t_openMap, _t_saveMap, _t_saveAsMap, _t_closeMap ;
   JButton _t_mvforward, _t_mvback, _t_mv2front, _t_mv2back;
   ButtonGroup _editToolGroup;

   /**
    * Menus keyed by their translated title, filled in the order File, Edit, View, Server; each
    * value is a Vector holding JMenuItem objects and the string "separator" wherever a divider
    * goes.
    */
   OrderedDictionary mb;
   //File
   JMenuItem  _f_new, _f_saveserver, _f_saveasserver, _f_open, _f_close, _f_import;
   //Edit
   JMenuItem _e_cut, _e_copy, _e_paste, _e_delete, _e_bring_to_front, _e_send_to_back, _e_properties;
   // Server
   JMenuItem _s_resync;
   // View
   JMenuItem _v_autolayout;

   /**
    * Receives the map name as window title through setOwnerFrameTitle; it has to be non-null,
    * because the constructor's selectMap(null) already sets an empty title.
    */
   ContainingFrame _containingFrame = null;

   /**
    * Passed to the map group only in start(), so setLocale has to run before start() for it to
    * take effect there.
    */
   private Locale locale = Locale.getDefault();

   /**
    * Shared by all instances: the first editor fetches it from TranslatorManager and later ones
    * reuse it; it is also copied into the static translator fields of the helper classes.
    */
   protected static NCWTranslator translator = null;

   //--------------------------------------------------------------------------------
   public MapEditor(ContainingFrame containingFrame) {
      //Set up default main frames
      super();

      _containingFrame = containingFrame;
      if (translator == null)
         translator = TranslatorManager.getInstance().getTranslator();

      changeListeners = new Vector();
      setLayout(new BorderLayout());

      // Each helper class gets the translator through a static field, which is set here before the
      // matching object is created.
      PropertiesWindow.translator = translator;
      _propertiesWindow = new PropertiesWindow();

      // The properties panel goes on the left, and the map section, renderer plus add-visual
      // toolbar, goes on the right.
      _splitbase = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

      //Map renderer
      MapRenderer.translator = translator;
      _renderer = new MapRenderer(_propertiesWindow);
      _mapContainer = new JScrollPane(_renderer);
      _mapSection = new JPanel(new BorderLayout());
      _mapSection.add(_mapContainer, BorderLayout.CENTER);

      _visualContainer = new JPanel(new BorderLayout());
      MapProperties.translator = translator;
      _visualContainer.add(_mapProperties = new MapProperties() , BorderLayout.CENTER);

      _splitbase.setRightComponent(_mapSection);
      _splitbase.setLeftComponent(_visualContainer);
      add(_splitbase, BorderLayout.CENTER);
      add(MapStatusBar.getStatusBar(), BorderLayout.SOUTH);

      // The menus must exist before selectMap(null) and setEnabledState(1) below, because both
      // call setEnabled on the menu item fields, which are only filled by buildMenuBar.
      buildMenuBar();

      //Tools

      _tools = new JToolBar();
      // Each tool button gets this editor as its action listener through createToolButton, so
      // clicks arrive in actionPerformed, where they are told apart by comparing the event source
      // with these fields.
      _tools.add(_t_newMap =  createToolButton("newMap.gif",
              translator.str("mapeditor.createnewmap", "Create a new map")));
      _tools.add(_t_openMap = createToolButton("openMap.gif",
              translator.str("mapeditor.openexistmap", "Open an existing map")) );
      _tools.add(_t_saveMap = createToolButton("saveMap.gif",
              translator.str("mapeditor.savemap", "Save the current map") ));
      _tools.addSeparator();

      // editing tools
      _editToolGroup = new ButtonGroup();

      //  add visual buttons
      _tools.addSeparator();
      // Created without map data; selectMap later gives it the current MapData.
      MVAddToolBar.translator = translator;
      _visuals = new MVAddToolBar(null);
      _visuals.setFloatable(true);
      _mapSection.add(_visuals, BorderLayout.SOUTH);

      _tools.add(_t_mvforward = createToolButton("mvfor.gif",
              translator.str("mapeditor.bringitemforward", "Bring the selected item forward")));
      _tools.add(_t_mvback = createToolButton("mvback.gif",
              translator.str("mapeditor.senditemback", "Send the selected item back")) );
      _tools.add(_t_mv2front = createToolButton("mv2f.gif",
              translator.str("mapeditor.moveitemtofront", "Move the selected item to the front")) );
      _tools.add(_t_mv2back = createToolButton("mv2b.gif",
              translator.str("mapeditor.senditemtoback", "Send the selected item to the back")));
      _tools.addSeparator();

      _tools.revalidate();

      // Arrow, letter, Delete and Enter keys typed on the renderer go to VisualKeyListener, which
      // works on the selected visual of the current map.
      _renderer.addKeyListener(new VisualKeyListener());

      // Starts with no map: selectMap(null) clears the views and the title, and because
      // _currentMapName is still null it does not touch _maps, which start() has not created yet;
      // setEnabledState(1) then repeats the no-map state.
      selectMap(null);
      setEnabledState(1);
   }

   //--------------------------------------------------------------------------------
   public JComponent getToolBar(){
     // Returned for the host to place; the constructor never adds _tools to this panel itself.
     return _tools;
   }

   //--------------------------------------------------------------------------------
   public JButton createToolButton(String iconName, String toolTip) {
      JButton b = new JButton();

      try {
         // Icons are looked up as class resources under icons/ relative to this class; any
         // exception while loading one is logged, and the button is still returned with its
         // tooltip and listener but without an icon.
         ImageIcon icon = new ImageIcon(getClass().getResource("icons/" + iconName));

         b.setIcon(icon);
      } catch (Exception e) {
         System.err.println("MapEditor.createToolButton() unable to load " + iconName);
      }

      b.setVerticalTextPosition(SwingConstants.BOTTOM);
      b.setToolTipText(toolTip);
      b.addActionListener(this);

      return b;
   }

   //--------------------------------------------------------------------------------
   public JToggleButton createToggleToolButton(ButtonGroup grp, String iconName, String toolTip) {
      // Uses the same icon loading as createToolButton, but the button joins the given ButtonGroup
      // so only one button of the group is selected at a time, and no action listener is added.
      JToggleButton b = new JToggleButton();

      try {
         ImageIcon icon = new ImageIcon(getClass().getResource("icons/" + iconName));

         b.setIcon(icon);
      } catch (Exception e) {
         System.err.println("MapEditor.createToggleToolButton() unable to load " + iconName);
      }
      b.setToolTipText(toolTip);
      grp.add(b);
      return b;
   }

   //--------------------------------------------------------------------------------
   public OrderedDictionary getMenuBar() {
      // Builds the menus on first use; since the constructor already calls buildMenuBar, mb is
      // normally set and the same dictionary is returned on every call.
      if (mb == null) {
         buildMenuBar();
         return mb;
      } else {
         return mb;
      }
   }

   //--------------------------------------------------------------------------------
   private void buildMenuBar() {

      // Guarded so a second call keeps the existing items; doMenu, setEnabledState and
      // stateChanged work on these item references, so they must not be replaced.
      if (mb == null) {
         // One shared listener routes every item built by buildMenuItem to doMenu, which compares
         // the source against the item fields; the View items are given the renderer as listener
         // instead.
         ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               doMenu((JMenuItem ) ae.getSource()) ;
            }
         };


         Utility.debug(7, "Building menu");

         // -- File ----------------------------------------------------------------------------------------
         mb = new OrderedDictionary();
         Vector menu = new Vector();

         // Each label and mnemonic comes from the translator with an English fallback; getMnemonic
         // takes the first character of the translated text.
         String label = translator.str("menu.file.new.label", "New");
         char mnemonic = getMnemonic("menu.file.new.mnemonic", "n");
         menu.addElement(_f_new = buildMenuItem(label, mnemonic, KeyEvent.VK_N, InputEvent.CTRL_MASK, listener));

         label = translator.str("menu.file.open.label", "Open");
         mnemonic = getMnemonic("menu.file.open.mnemonic", "o");
         menu.addElement(_f_open = buildMenuItem(label, mnemonic, KeyEvent.VK_O, InputEvent.CTRL_MASK, listener));

         label = translator.str("menu.file.save.label", "Save");
         mnemonic = getMnemonic("menu.file.save.mnemonic", "s");
         menu.addElement(_f_saveserver = buildMenuItem(label, mnemonic, KeyEvent.VK_S, InputEvent.CTRL_MASK, listener));

         label = translator.str("menu.file.saveas.label", "Save As");
         mnemonic = getMnemonic("menu.file.saveas.mnemonic", "a");
         menu.addElement(_f_saveasserver = buildMenuItem(label, mnemonic, KeyEvent.VK_A, InputEvent.CTRL_MASK, listener));

         label = translator.str("menu.file.close.label", "Close");
         mnemonic = getMnemonic("menu.file.close.mnemonic", "c");
         menu.addElement(_f_close =  buildMenuItem(label, mnemonic, KeyEvent.VK_W, InputEvent.CTRL_MASK, listener ));

         label = translator.str("menu.file.import.label", "Import");
         mnemonic = getMnemonic("menu.file.import.mnemonic", "i");
         // The Import item is always created, because setEnabledState and the other state code
         // switch it, but it is added to the File menu only when the webtop.applet property is
         // absent or "false".
         _f_import =  buildMenuItem(label, mnemonic, KeyEvent.VK_I, InputEvent.CTRL_MASK, listener );

         if (EditorProps.getProperty("webtop.applet", "false").equals("false"))
            menu.addElement(_f_import);

         label = translator.str("menu.file.label", "File");
         mb.put(label, menu);

         // -- Edit ---------------------------------------------------------------------------------------------
         menu = new Vector();
         label = translator.str("menu.edit.cut.label", "Cut");
         mnemonic = getMnemonic("menu.edit.cut.mnemonic", "t");
         menu.addElement(	_e_cut = buildMenuItem(label, mnemonic, KeyEvent.VK_X, InputEvent.CTRL_MASK, listener ));

         label = translator.str("menu.edit.copy.label", "Copy");
         mnemonic = getMnemonic("menu.edit.copy.mnemonic", "c");
         menu.addElement(	_e_copy = buildMenuItem(label, mnemonic, KeyEvent.VK_C, InputEvent.CTRL_MASK, listener ));

         label = translator.str("menu.edit.paste.label", "Paste");
         mnemonic = getMnemonic("menu.edit.paste.mnemonic", "P");
         menu.addElement( _e_paste = buildMenuItem(label, mnemonic, KeyEvent.VK_V, InputEvent.CTRL_MASK, listener  ));

         label = translator.str("menu.edit.delete.label", "Delete");
         mnemonic = getMnemonic("menu.edit.delete.mnemonic", "D");
         // Delete uses -1 as its modifier, and the items built below with '0' and -1 get neither a
         // translated mnemonic nor a shortcut key from this class.
         menu.addElement( _e_delete = buildMenuItem(label, mnemonic, KeyEvent.VK_DELETE, -1, listener ));


         menu.addElement("separator");

         label = translator.str("menu.edit.bringtofront.label", "Bring to Front");
         menu.addElement( _e_bring_to_front  = buildMenuItem(label, '0', -1, -1, listener  ));

         label = translator.str("menu.edit.sendtoback.label", "Send to Back");
         menu.addElement(	_e_send_to_back = buildMenuItem(label, '0', -1, -1, listener ));

         menu.addElement("separator");

         label = translator.str("menu.edit.properties.label", "Properties...");
         menu.addElement( _e_properties  = buildMenuItem(label, '0', -1, -1, listener ));

         label = translator.str("menu.edit.label", "Edit");
         mb.put(label, menu);

         // -- View ---------------------------------------------------------------------------------------------------------
         menu = new Vector();
         // The View settings come from the user properties of StandardCommunication's server at
         // the time the menus are built; a missing setting counts as false.
         UserGlue userGlue = StandardCommunication.getServer().getUserGlue();

         boolean showGrid = userGlue.getBooleanProperty("map_editor_user_properties_show_grid", false);
         label = translator.str("menu.view.showgrid.label", "Show Grid");
         mnemonic = getMnemonic("menu.view.showgrid.mnemonic", "g");
         // The View items pass _renderer as listener together with a fixed command string, so grid
         // toggling and sizing are handled by the renderer and never reach doMenu; the stored grid
         // setting is passed along to SmartMenu.
         menu.addElement(SmartMenu.createMenuItem(label, mnemonic, null, "Show Grid", _renderer, 1, showGrid, KeyEvent.VK_G, InputEvent.CTRL_MASK));

         label = translator.str("menu.view.gridsize.label", "Grid Size...");
         mnemonic = getMnemonic("menu.view.gridsize.mnemonic", "s");
         menu.addElement(SmartMenu.createMenuItem(label, mnemonic, null, "Grid Size...", _renderer, 0, false, -1, 0));

         boolean snapToGrid = userGlue.getBooleanProperty("map_editor_user_properties_snap_to_grid", false);
         label = translator.str("menu.view.snaptogrid.label", "Snap to Grid");
         mnemonic = getMnemonic("menu.view.snaptogrid.mnemonic", "n");
         menu.addElement(SmartMenu.createMenuItem(label, mnemonic, null, "Snap to Grid", _renderer, 1, snapToGrid, -1, 0));

         label = translator.str("menu.view.autolayout.label", "Autolayout");
         mnemonic = getMnemonic("menu.view.autolayout.mnemonic", "n");
         // Of the View items only Autolayout is kept in a field, so that setEnabledState can
         // switch it with the map state.
         menu.addElement( _v_autolayout = SmartMenu.createMenuItem(label, mnemonic, null, "Autolayout", _renderer, 0, false, -1, 0));

         label = translator.str("menu.view.label", "View");
         mb.put(label, menu);

         // -- Server ------------------------------------------------------------------------------------------
         menu = new Vector();

         label = translator.str("menu.server.resync.label", "Resync");
         mnemonic = getMnemonic("menu.server.resync.mnemonic", "r");
         // Resync is enabled here, and setEnabledState never touches it, so it stays available
         // with or without an open map.
         menu.addElement(	_s_resync = buildMenuItem(label, mnemonic, KeyEvent.VK_R, -1, listener ));
         _s_resync.setEnabled(true);

         label = translator.str("menu.server.label", "Server");
         mb.put(label, menu);
      }
   }

   //--------------------------------------------------------------------------------
   private JMenuItem buildMenuItem(String name, char mnemonic,  int fastkey, int modifiers, ActionListener listener ) {

      // The label doubles as the command string; items built here carry the given listener,
      // mnemonic, shortcut key and modifiers.
      Utility.debug(7, "MapEditor Building menuitem : " + name);

      return SmartMenu.createMenuItem( name, mnemonic, null,  name, listener, 0, false,  fastkey , modifiers);
   }

   //--------------------------------------------------------------------------------
   public void doMenu(JMenuItem menuitem) {
      // Dispatches by identity against the item fields set in buildMenuBar; any item that matches
      // none of them is only logged at debug level 6.
      if (menuitem == _f_new) {
         Utility.debug(8, "Menu: File -> New");
         doActionNew();
      } else if (menuitem == _f_open) {
         Utility.debug(8, "Menu: File -> Open");
         doActionOpen();
      } else if (menuitem == _f_saveserver) {
         Utility.debug(8, "Menu: File -> Save");
         doActionSaveServer();
      } else if (menuitem == _f_saveasserver) {
         Utility.debug(8, "Menu: File -> Save As");
         doActionSaveAsServer();
      } else if (menuitem == _f_close) {
         Utility.debug(8, "Menu: File -> Close");
         doActionClose();
      } else if (menuitem == _f_import) {
         Utility.debug(8, "Menu: File -> Import");
         doActionImport();
      } else if (menuitem == _e_cut) {
         Utility.debug(8, "Menu: Edit -> Cut");
         doActionCutSelected();
      } else if (menuitem == _e_copy) {
         Utility.debug(8, "Menu: Edit -> Cut");
         doActionCopySelected();
      } else if (menuitem == _e_paste) {
         Utility.debug(8, "Menu: Edit -> Cut");
         doActionPasteSelected();
      } else if ( menuitem == _e_delete) {
         Utility.debug(8, "Menu: Edit -> Delete");
         doActionDeleteSelected();
      } else if ( menuitem == _e_bring_to_front) {
         Utility.debug(8, "Menu: Edit -> Bring to Front");
         doActionBringToFront();
      } else if ( menuitem == _e_send_to_back) {
         Utility.debug(8, "Menu: Edit -> Send to Back");
         doActionSendToBack();
      } else if (menuitem == _e_properties) {
         Utility.debug(8, "Menu: Edit -> Properties..");
         doActionProperties();
      } else if (menuitem == _s_resync) {
         Utility.debug(8, "Menu: Server -> Resync");
         doActionServerResync();
      } else {
         Utility.debug(6, "Unhandled menu event for " + menuitem.toString());
      }
   }

   //--------------------------------------------------------------------------------
   // state 1: no map loaded, state 2: map loaded, anything else disables all
   public void setEnabledState(int state) {
      // State 2 enables the file commands, Import and Autolayout but leaves the move tools and the
      // Edit items as they are, since stateChanged sets those from the selection. State 1 keeps
      // New and Open on and turns the rest off. Any other value, for example 0, turns every listed
      // control off, New and Open included.
      switch (state) {
         case  2:
            _f_open.setEnabled(true);
            _f_new.setEnabled(true);
            _f_saveserver.setEnabled(true);
            _f_saveasserver.setEnabled(true);
            _f_close.setEnabled(true);
            _t_newMap.setEnabled(true);
            _t_openMap.setEnabled(true);
            _t_saveMap.setEnabled(true);

            _f_import.setEnabled(true);

            _v_autolayout.setEnabled(true);

            // the move tools are enabled when a visual gets selected
            break;
         case  1:
            _f_open.setEnabled(true);
            _f_new.setEnabled(true);
            _f_saveserver.setEnabled(false);
            _f_saveasserver.setEnabled(false);
            _f_close.setEnabled(false);
            _t_newMap.setEnabled(true);
            _t_openMap.setEnabled(true);
            _t_saveMap.setEnabled(false);

            _t_mvforward.setEnabled(false);
            _t_mvback.setEnabled(false);
            _t_mv2front.setEnabled(false);
            _t_mv2back.setEnabled(false);

            _e_bring_to_front.setEnabled(false);
            _e_send_to_back.setEnabled(false);


            _f_import.setEnabled(false);
            _e_paste.setEnabled(false);
            _e_cut.setEnabled(false);
            _e_copy.setEnabled(false);
            _e_delete.setEnabled(false);

            _e_properties.setEnabled(false);

            _v_autolayout.setEnabled(false);

            break;
         default:
            _f_open.setEnabled(false);
            _f_new.setEnabled(false);
            _f_saveserver.setEnabled(false);
            _f_saveasserver.setEnabled(false);
            _f_close.setEnabled(false);
            _t_newMap.setEnabled(false);
            _t_openMap.setEnabled(false);
            _t_saveMap.setEnabled(false);

            _t_mvforward.setEnabled(false);
            _t_mvback.setEnabled(false);
            _t_mv2front.setEnabled(false);
            _t_mv2back.setEnabled(false);

            _e_bring_to_front.setEnabled(false);
            _e_send_to_back.setEnabled(false);

            _e_properties.setEnabled(false);

            _f_import.setEnabled(false);
            _e_paste.setEnabled(false);
            _e_cut.setEnabled(false);
            _e_copy.setEnabled(false);
            _e_delete.setEnabled(false);


            _v_autolayout.setEnabled(false);

      }
   }

   //--------------------------------------------------------------------------------
   private void doActionOpen() {

      // Lists the maps of the group in sorted order; with an empty list a message is shown and
      // nothing changes.
      String[] maplist = _maps.getMapList();
      maplist = Utility.sortStringArray(maplist);

      if (maplist.length == 0) {
         Utility.debug(3, "No maps on server");
         JOptionPane.showMessageDialog(this, translator.str("doactionopen.nomapsonserver", "There are no maps on the server"));
         return;
      }

      // ListDialog is initialised on each call with the current list, and the first sorted name is
      // offered as the initial choice.
      ListDialog.initialize(this,
              maplist,
              translator.str("doactionopen.openmap", "Open Map..."),
              translator.str("doactionopen.selectmapfromlist", "Select a map from the list...:"),
              translator.str("doactionopen.open", "Open..."));


      String picked = ListDialog.showDialog(this, maplist[0]);

      // A null or empty result means the dialog was dismissed. Otherwise the open map is closed
      // first, which may prompt to save, and a cancel there keeps the current map open instead of
      // opening the picked one.
      if ((picked != null) && (!picked.equals(""))) {

         if (!doActionClose()) // if the users presses cancel return
            return;

         selectMap(picked);
         repaint();

      } else {
         Utility.debug(6, "Canceled");
      }
   }

   //--------------------------------------------------------------------------------
   // returns true if closed okay
   private boolean doActionClose() {
      // The result starts true, so with no map open the method just resets the views and returns
      // true.
      boolean result = true;

      if (_currentMapName != null) {
         // Check if current map has changed
         MapData openMap;

         try {
            // If the open map cannot be fetched, the editor is reset to the no-map state at once
            // and the close still reports success.
            openMap = _maps.getMapData(_currentMapName);
         } catch (CommunicationException ce) {
            Utility.debug(1, "Error on close : " + ce.getMessage());
            selectMap(null);
            setEnabledState(1);
            repaint();
            return true;
         }

         // Only a changed map prompts. Yes saves, and No reinitialises the map data with null to
         // drop the edits. Cancel, or closing the dialog, which returns a value other than the
         // three options, makes the method return false and leaves the map open.
         if (openMap.isChanged()) {
            int r =
                    JOptionPane.showConfirmDialog(this,
                    translator.str("doactionclose.wanttosavechangesto",
                    "Do you want to save your changes to") +
                    " " + "\"" + _currentMapName + "\" ?",
                    
                    translator.str("doactionclose.savechanges", "Save changes"),
                    JOptionPane.YES_NO_CANCEL_OPTION);

            Utility.debug(7, "On close option selected was " + r);

            switch(r){
               case JOptionPane.YES_OPTION:
                  doActionSaveServer();
                  break;
               case JOptionPane.NO_OPTION:
                  try {
                     _maps.getMapData(_currentMapName).initialiseMap(null);
                  } catch (CommunicationException ce) {
                     Utility.debug(1, "Error on close while cleaning current map:" + ce.getMessage());
                  }
                  break;
               case JOptionPane.CANCEL_OPTION:
                  Utility.debug(3, "Close canceld");
                  result = false;
                  break;
               default:
                  Utility.debug(3, "Close canceld");
                  result = false;
            }
         }
      }

      if (!result)
         return false;

      // After a successful close the editor always returns to the no-map state; this also runs
      // when the save chosen with Yes failed, because doActionSaveServer reports its own errors
      // and returns nothing.
      selectMap(null);
      repaint();
      setEnabledState(1);
      return result;
   }

   //--------------------------------------------------------------------------------
   private void doActionNew() {
     
       // A new map is only made after the open one closes, so cancelling the save prompt cancels
       // the new map too.
       if (!doActionClose())
         return; 
        
       String newName = JOptionPane.showInputDialog(translator.str("doactionnew.enternamefornewmap",
                                "Please enter a name for your new map"));

        // Loops until the user cancels, which yields null, or gives a usable name. An empty name
        // or one the group already has asks again. Otherwise _maps.newMap is called inside the
        // test, so a non-null result both creates the map and ends the loop, while a null result
        // asks again.
        boolean mapNameIsOk = false;
        while(!mapNameIsOk)
        {
           if(newName == null)
           {
              mapNameIsOk = true;
           }
           else if("".equals(newName))
           {
              newName = JOptionPane.showInputDialog(translator.str("doactionnew.sorrymapname", "Sorry, map name") +
                        " \"" + newName + "\" " +
                        translator.str("doactionnew.invalidorinuse", "is invalid or in use,\nplease try a different name"));
           }
           else if(_maps.isExistingMap(newName))
           {
           	newName = JOptionPane.showInputDialog(translator.str("doactionnew.sorry", "Sorry") +
           	                     ", \"" + newName + "\" " +
              		             translator.str("doactionnew.alreadyexist", "already exists, please try a different name."));
           } else if (_maps.newMap(newName) == null) {

              newName = JOptionPane.showInputDialog(translator.str("doactionnew.sorrymapname", "Sorry, map name") +
                        " \"" + newName + "\" " +
                        translator.str("doactionnew.invalidorinuse", "is invalid or in use,\nplease try a different name"));
           }
           else
           {
              mapNameIsOk = true;
           }
        }
        // The new map is selected, its controls enabled and it is saved at once through
        // doActionSaveServer.
        if (newName != null) {
            selectMap(newName);
            setEnabledState(2);
            doActionSaveServer();
        }
   }

   //--------------------------------------------------------------------------------
   private boolean validateName(String name) {
      // Delegates to the map group: the name counts as good exactly when isValidName accepts it.
      boolean good = false;

      if (_maps.isValidName(name)) {
         good = true;
      }
      return good;
   }

    //--------------------------------------------------------------------------------
    private void doActionSaveServer() {
        // Does nothing with no map open. A successful save resets the title to the plain map name,
        // dropping the asterisk that stateChanged adds. A MapException is only logged, while a
        // CommunicationException is also shown to the user.
        if (_currentMapName == null)
            return;
        try {
            _maps.saveMap(_currentMapName);
            setOwnerFrameTitle(_currentMapName);
        } catch (MapException me) {

            Utility.debug(1, me.getMessage());
        } catch (CommunicationException ce) {
            JOptionPane.showMessageDialog(this,
                    translator.str("doactionsaveserver.errorwhilesavingmap",
                                   "An error occured while saving the map" ) +
                    ",\n" + ce.getMessage());
            Utility.debug(1, "Error on SaveServer:" + ce.getMessage());
        }
    } //  doActionSaveServer  //

    //--------------------------------------------------------------------------------
    private void doActionSaveAsServer() {
        // Reprompts while the entered name fails validateName; cancelling gives null, which leaves
        // the loop.
        if (_currentMapName == null)
            return;
        // Need to select a save as name.
        String newName = JOptionPane.showInputDialog(this,
                translator.str("doactionsaveasserver.whatnameuse", "What name do want to use?"),
                translator.str("doactionsaveasserver.saveas", "Save As" ), JOptionPane.QUESTION_MESSAGE);

        while (newName != null && !validateName(newName)) {
            newName = JOptionPane.showInputDialog(this,
                    translator.str("doactionsaveasserver.sorrymapnamed", "Sorry, a map named") +
                    " \"" + newName + "\" " +
                    translator.str("doactionsaveasserver.alreadyexists",
                    "already exists,\nplease enter a different name"),
                    translator.str("doactionsaveasserver.mapexists", "Map Exists"), JOptionPane.WARNING_MESSAGE);
        }

        try {
            // The editor switches to the new name only when saveAsMap returns true; on false or on
            // a communication error the original map stays selected, as the error text tells the
            // user.
            if (_maps.saveAsMap(_currentMapName, newName)) {
               selectMap(newName);
               setEnabledState(2);
            }
        } catch (CommunicationException ce) {
            Utility.debug(1, "Error in SaveAsServer:" + ce.getMessage());
            JOptionPane.showMessageDialog(this,
                    translator.str("doactionsaveasserver.errorwhilesavingmap",
                    "An error occured while saving the map") +
                    ",\n" + ce.getMessage() + ".\n" +
                    translator.str("doactionsaveasserver.originalmapremainopen",
                    "The original map will remain open."));
        }
        return;
    }

    //--------------------------------------------------------------------------------
    private void doActionImport() {
        // Needs an open map, because the image is stored among that map's resources.
        if (_currentMapName == null)
            return;

        JFileChooser chooser;
        String resourcedir;
        String imagename;
        String absolutepathname;

        // The chooser starts in the configured resources directory when it exists, and otherwise
        // in the chooser's default directory.
        resourcedir = Utility.expandPath("resources.directory", "%%/config/resources/");
        File resDir = new File(resourcedir);
        if (resDir.exists())
            chooser = new JFileChooser(resourcedir);
        else
            chooser = new JFileChooser();

        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File imagefile = chooser.getSelectedFile();
            imagename = imagefile.getName();

            absolutepathname = imagefile.getAbsolutePath();
            // Rejects directories and other non-files, then checks the extension case-sensitively:
            // logo.gif passes, while logo.GIF and logo.png are refused.
            if (!imagefile.isFile()) {
                JOptionPane.showMessageDialog(this, translator.str("doactionsaveasserver.importfailed.mustbefile", "Import must be a file."));
                Utility.debug(7, "Error grabbing local image file " + imagename + ": not a file");
                return;
            }
            if (!imagename.endsWith(".gif") && !imagename.endsWith(".jpg") && !imagename.endsWith(".jpeg")) {
                JOptionPane.showMessageDialog(this,
                        translator.str("doactionimport.importfailed.filetypenotsupported",
                        							 "Import failed, file type not supported."));
                Utility.debug(7, "Error grabbing local image file " + imagename + ": file type not supported");
                return;
            }
            // First, do we already have one?
            String imageList[] = getResourceList();
            // A file whose name matches an existing resource of the map is refused with a message;
            // a null list, which getResourceList returns when the map data cannot be fetched,
            // skips this check.
            if (imageList != null) {
                int size = imageList.length;

                for (int i = 0; i < size; i++) {
                    if (imagename.equals(imageList[i]))
                    {

                        Object args[] = { imagename, _currentMapName };
                        JOptionPane.showMessageDialog(this, translator.format("doactionimport.image",
                                "Image {0} already found in resources for {1}.",
                                args));

                        Utility.debug(7, "Image " + imagename + " already found in resources for " + _currentMapName + ".");
                        return;
                    }
                }
            }
            // Get here then try and import it.
            if (!processImport(imagename, absolutepathname)) {
                JOptionPane.showMessageDialog(this, translator.str("doactionimport.importfailed.errortransfer",
                        "Import failed, error transferring file."));
                return;
            } else {
                Utility.debug(7, "Local file import successful: resynching resources");
                // Trigger resource refresh
                if (refreshImageList()) {
                    Utility.debug(7, "Resource resynch successful.");
                    Object args[] = { imagename, _currentMapName };
                    JOptionPane.showMessageDialog(this, translator.format("doactionimport.importsuccess.addedtoresources",
                      "Import successful, image {0} added to resources for {1}.",
                      args));
                } else {
                    Utility.debug(7, "Resource resynch not successful.");
                    JOptionPane.showMessageDialog(this,
                      translator.str( "doactionimport.errorrefresh",
                      "Error refreshing resources list, image not available."));
                }
            }
        }
    }

   /**
    * Returns the image names from the current map's MapData, or null when no map is open or the
    * map data cannot be fetched.
    */
   private String[] getResourceList() {
      // gets the resource list for the current map via a mapdata object.
      String[] imageList = null;

      if (_currentMapName == null)  // no current map loaded in editor
      {
         return imageList;
      }
      // get the map data
      MapData md = null;
      try {
         md = _maps.getMapData(_currentMapName);

         imageList = md.getImageList();
      } catch (CommunicationException ce) {
         Utility.debug(7, "CommunicationException whilst accessing MapData: " + ce.getMessage());
      }
      return imageList;
   }

   //--------------------------------------------------------------------------------
   public boolean loadMap(final String mapName)
   {
      // Returns at once when the requested map is already open or when both names are null. The
      // map list is read on the calling thread, while the close and the select are queued with
      // invokeLater, so they run later on the event thread and true is returned before the map is
      // switched.
      if(_currentMapName == null && mapName == null)
         return true;

      if(_currentMapName != null && _currentMapName.equals(mapName))
         return true;

      final String map = mapName;
      
      final String[] maplist = _maps.getMapList();
      try {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {

               if (maplist.length == 0) {
                 Utility.debug(3, "No maps on server");
               }

               // A null or empty name is only logged, and the open map stays as it is.
               if ((map != null) && (!map.equals(""))) {

                  // the new map is selected even if closing the previous one was cancelled
                  doActionClose();

                  selectMap(map);

               } else
                  Utility.debug(5, "Trying to load a map without a name");
               }
            } // run()
         );
      } catch (Exception ie) {
      }
      repaint();
      return true;
   }

   //--------------------------------------------------------------------------------
   public boolean newMap()
   {
      // Queues doActionNew on the event thread and returns true right away, before the user has
      // named the map, so the return value does not tell whether a map was created.
      try {
         SwingUtilities.invokeLater(new Runnable(){

            public void run()
            {
               doActionNew();
            }
         } // run()
         );
      } catch (Exception ie) {
      }
      repaint();
      return true;
   }

   //--------------------------------------------------------------------------------

   private boolean refreshImageList() {
      // Returns false with no map open or when the map data cannot be reached; otherwise it asks
      // the map data to resync its resources and reloads the images shown in _mapProperties.
      if (_currentMapName == null)  // no current map loaded in editor
      {
         return false;
      }
      // - get the map data
      MapData md = null;
      try {
         md = _maps.getMapData(_currentMapName);
         md.doResResync();
         _mapProperties.refreshImages(md);
      } catch (CommunicationException ce) {
         Utility.debug(7, "CommunicationException whilst accessing MapData: " + ce.getMessage());
         return false;
      }
      return true;
   }

   //--------------------------------------------------------------------------------
   private boolean processImport(String imagename, String absolutepathname ) {
      boolean success = false;
      // The resource path joins the map name and the file name with the platform separator; a map
      // named harbour and the image logo.gif give harbour/logo.gif on Unix-like systems and
      // harbour\logo.gif on Windows.
      String target = _currentMapName + File.separator + imagename;

      // get an input stream from the file
      File              imagefile = null;
      FileInputStream   imagestream = null;

      try {
         // so find the file from the absolute path
         imagefile = new File(absolutepathname);

         // - get the map data
         MapData mapdata = _maps.getMapData(_currentMapName);

         // - get the resourceglue
         ResourceGlue glueAPI = mapdata.getResourceAPI();

         // - use it to put up the resource
         // but first, get the stream
         if (imagefile != null) {

            imagestream = new FileInputStream(imagefile);
            // Success is whatever putMapResource reports. Any exception during fetch, open or
            // upload turns into false, and the finally block closes the stream in every case once
            // it was opened.
            success = glueAPI.putMapResource(target, imagestream );

            if(!success)
            {
               Utility.debug(7, "MapEditor.processImport(): Error importing image: error at glue/server interface");
            }
         }
      } catch (CommunicationException ce) {
         Utility.debug(7, "MapEditor.processImport():CommunicationException whilst accessing MapData: " + ce.getMessage());
         return false;
      } catch (FileNotFoundException nfe ) {
         Utility.debug(7, "MapEditor.processImport():FileNotFoundException importing image " + imagefile.toString() + ": " + nfe.getMessage());
         return false;
      } catch (IOException ioe ) {
         Utility.debug(7, "MapEditor.processImport():IOException importing image " + imagefile.toString() + ": " + ioe.getMessage());
         return false;
      } finally
      {
         if(imagestream != null)
         {
            try
            {
               imagestream.close();
            } catch (IOException ioe )
            {
               // ignored
            }
         }
      }
      return success;
   }

   //--------------------------------------------------------------------------------
   private void doActionServerResync() {

        // With a changed open map the user decides first. Yes saves, and if that save hits a
        // communication error a second prompt asks whether to go on. No continues without saving.
        // Cancel, or closing the dialog, stops the resync.
        if (_currentMapName != null) {
            // Check if current map has changed
            MapData openMapData;
            try {
                openMapData = _maps.getMapData(_currentMapName);
            } catch (CommunicationException ce) {
                Utility.debug(1, "Error in ServerResync:" + ce.getMessage());
                JOptionPane.showMessageDialog(this, translator.str("doactionserverresync.resyncfailed",
                                  "Resync failed, it is recommended that you reload the editor."));
                return;
            }
            if (openMapData.isChanged()) {
                Object args[] = { _currentMapName };

                boolean result = true;
                int r = JOptionPane.showConfirmDialog(this,
                              translator.format( "doactionserverresync.changesmadewanttosave",
                                                "Changes have been made to \"{0}\", do you want to save them ?",
                                                args ),
                        translator.str("doactionserverresync.savechanges", "Save changes"),
                        JOptionPane.YES_NO_CANCEL_OPTION);

                Utility.debug(7, "On modified map resync option selected was " + r);

                switch(r){
                   case JOptionPane.YES_OPTION:
                      try {
                         _maps.saveMap(_currentMapName);
                      } catch (MapException me) {
                            Object args2[] = { _currentMapName, me.getMessage() };
                            JOptionPane.showMessageDialog(this, translator.format("doactionserverresync.erroroccuredwhilesaving",
                                "An error occured while saving \"{0}\".\n{1}.",
                                args2),
                                  translator.str("doactionserverresync.errorresync", "Error in Resync"),
                                  JOptionPane.ERROR_MESSAGE);
                            Utility.debug(1, "While in resync got error :" + me.getMessage());
                      } catch (CommunicationException ce) {

                        Object args3[] = { ce.getMessage() };
                        Utility.debug(1, "Error in ResyncServer while saving current:" + ce.getMessage());
                        int errorOption = JOptionPane.showConfirmDialog(this,
                          translator.format("doactionserverresync.errorwhilesavingcurrentmap",
                            "An error occured while saving the current map,\n{0}.\nDo you wish to continue with the resync?",
                            args3),
                          translator.str("doactionserverresync.errorresync", "Error in Resync"),
                          JOptionPane.YES_NO_OPTION );
                        if(errorOption != JOptionPane.YES_OPTION)
                        {
                           Utility.debug(1, "User cancled Resync");
                           JOptionPane.showMessageDialog(this, translator.str("doactionserverresync.resynccancelled",
                                                          "Resync cancled by user after error" ));
                        return;
                        }
                        else
                        {
                           Utility.debug(1, "User continued wirth resync");
                        }
                      }
                      break;
                   case JOptionPane.NO_OPTION:
                     // do nothing
                     break;
                   case JOptionPane.CANCEL_OPTION:
                      Utility.debug(3, "Resync canceld");
                      result = false;
                      break;
                   default:
                      Utility.debug(3, "Resync canceld");
                      result = false;
                }

                if (!result)
                    return;

            }
        }

        // The open name is remembered, then selectMap(null) detaches the editor from the map
        // before the group resyncs, so the old MapData is no longer listened to across the reload.
        String openMap = _currentMapName;
        Utility.debug(8, "Current open map = " + openMap);
        selectMap(null);
        _maps.resync();

        if (openMap != null) {
            // Check if current map has been deleted
            String[] maplist = _maps.getMapList();
            // After the resync the old map is reopened only if its name is still in the group's
            // list; otherwise the editor stays in the no-map state. The empty-list message is
            // shown as well, and the loop then finds nothing.
            if (maplist.length == 0) {
                Utility.debug(2, "All maps have been delete from server, detected in resync");
                JOptionPane.showMessageDialog(this,
                        translator.str("doactionserverresync.nomapsonserver", "There are no maps on the server"));
            }
            boolean mapstillexists = false;
            for (int i = 0; i < maplist.length; i++) {
                Utility.debug(8, "Resync: Map " + i + " = " + maplist[i]);
                if (maplist[i].equals(openMap)) {
                    Utility.debug(8, "Resync: Found map in new list");
                    mapstillexists = true;
                    break;
                }
            }
            if (mapstillexists) {
               selectMap(openMap);
               repaint();
               setEnabledState(2);
            }
            else {
               repaint();
               setEnabledState(1);
            }
        }
    } // doActionServerResync //

    //--------------------------------------------------------------------------------
    private void doActionCutSelected() {

        // After cut or copy, the Paste item follows the clipboard state of the current map; any
        // exception while checking it is swallowed and leaves Paste as it was.
        MapData currentMap = getCurrentMapData();
        if (currentMap != null)
            currentMap.cutVisual();
        try {
            _e_paste.setEnabled(_maps.getMapData(_currentMapName).isClipboardFull());
        } catch (Exception e) {}

    } // doActionCutSelected //

    //--------------------------------------------------------------------------------
    private void doActionCopySelected() {

        MapData currentMap = getCurrentMapData();

        if (currentMap != null)
            currentMap.copyVisual();

        try {
            _e_paste.setEnabled(_maps.getMapData(_currentMapName).isClipboardFull());
        } catch (Exception e) {
        }
    } // doActionCopySelected //

    //--------------------------------------------------------------------------------
    private void doActionPasteSelected() {
        MapData currentMap = getCurrentMapData();
        if (currentMap != null)
            currentMap.pasteVisual();
    }

    //--------------------------------------------------------------------------------
    private void doActionDeleteSelected() {
        MapData currentMap = getCurrentMapData();
        if (currentMap != null)
            currentMap.deleteSelected();
    }

    //--------------------------------------------------------------------------------
    private MapData getCurrentMapData() {

        // Returns null and shows an error dialog when the map group cannot be reached; every
        // caller in this class checks for null before acting. The message is built with
        // MessageFormat, with the exception text filling the {0} slot.
        MapData currentMap = null;
        try {
            currentMap = _maps.getMapData(_currentMapName);
        } catch (CommunicationException ce) {
            String msg = "{0}\n" + translator.str("getcurrentmapdata.restarteditor", "Please restart the editor." );
            Object args[] = { ce.getMessage() };

            JOptionPane.showMessageDialog(this,
                    MessageFormat.format(  msg, args ),
                    translator.str("getcurrantmapdata.servercommerror", "Server Communication Error" ),
                    JOptionPane.ERROR_MESSAGE);
        }
        return currentMap;
    }

    //--------------------------------------------------------------------------------
    private void doActionBringToFront() {

        // Edit menu counterpart of the move-to-front tool button; both call moveVisualToFront on
        // the current map.
        MapData md = getCurrentMapData();

        if (md != null)
            md.moveVisualToFront();
    }

    //--------------------------------------------------------------------------------
    private void doActionSendToBack() {
        MapData md = getCurrentMapData();
        if (md != null)
            md.moveVisualToBack();
    }

    //--------------------------------------------------------------------------------
    private void doActionProperties() {
        // Only makes the window visible, as its contents were set by selectMap; stateChanged
        // enables the Properties item only while a visual is selected.
        MapData md = getCurrentMapData();
        if (md != null) {
            _propertiesWindow.setVisible(true);
        }
    }

    //--------------------------------------------------------------------------------
    public void selectMap(String name) {
        // check if we can remove ourselves from current map as change listener
        if ( _currentMapName != null) {
            // The listener is first removed from the old map, so its later changes no longer reach
            // stateChanged; a fetch failure here is only logged and the switch goes on.
            try {
                _maps.getMapData(_currentMapName).removeChangeListener(this);
            } catch (CommunicationException ce) {
                Utility.debug(1, "Error in selecting map:" + ce.getMessage());
            }
        }

        // With null, every view is cleared and the editor drops to state 1 with an empty title.
        if (name == null) {
            _visuals.setMapData(null);
            _renderer.setMap(null);
            _propertiesWindow.setMapData(null);
            _currentMapName = null;
            _mapProperties.setMapData(null);
            setEnabledState(1);
            setOwnerFrameTitle( "");
        } else {
            MapData md;
            try {
                // If the new map cannot be fetched, the user is told, the name is cleared and the
                // editor drops to state 1.
                md = _maps.getMapData(name);
            } catch (CommunicationException ce) {
                Utility.debug(1, "Error opening selected map:" + ce.getMessage());
                JOptionPane.showMessageDialog(this,
                        translator.str("selectmap.unableopenmap", "Unable to open map")
                        + " " + "\"" + name + "\",\n" + ce.getMessage() + ".");
                _currentMapName = null;
                setEnabledState(1);
                setOwnerFrameTitle( "");
                return;
            }

            // Each view gets the same MapData before the name is stored, and the editor registers
            // as change listener so that selection changes reach stateChanged.
            _visuals.setMapData(md);
            _renderer.setMap(md);
            _propertiesWindow.setMapData(md);
            _currentMapName = name;

            WaveMap m = md.getMap();
            _mapProperties.setMapData(md);

            md.addChangeListener(this);
            setEnabledState(2);

            // The title uses the name held in the WaveMap itself. clearChanged comes last, so the
            // map counts as unchanged once selection is done, and a later close prompts only about
            // edits made after this point.
            setOwnerFrameTitle(m.getName());
            md.clearChanged();
        }
    }

    /** set the name of the containing frame
     */
    protected void setOwnerFrameTitle(String title)
    {
       // Title changes in this class all go through here to the containing frame; they come from
       // selectMap, doActionSaveServer and stateChanged.
       _containingFrame.setTitle( title );
    }

   //--------------------------------------------------------------------------------
   public boolean isModified() {
      // Tries to close the open map, which may prompt to save. It returns false once the map is
      // closed and true only when the user cancels, and a call that returns false leaves no map
      // open.
      if (doActionClose())
         return false;

      return  true;
   }

    //--------------------------------------------------------------------------------
    public boolean start() {

        // Must be called before any map action: it creates the map group, after setting the
        // translator in its static field, and hands it the locale chosen with setLocale.
        MapDataGroup.translator = translator;
        _maps = new MapDataGroup();

        _maps.setLocale(locale);

        return true;
    }

    //--------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent ae) {
        // Ignores every button until start() has created the map group.
        if (_maps == null)
            return;

        // file tool buttons first
        Object o = ae.getSource();
        if (o == _t_newMap) {
            doActionNew();
        } else if (o == _t_openMap) {
            doActionOpen();
        } else if (o == _t_saveMap) {
            doActionSaveServer();
        }

        // then the manipulators, which need a map
        MapData md = getCurrentMapData();

        // After the file buttons, the current map is fetched on every click, but only the four
        // move buttons act on it, and with no map data they do nothing.
        if (md == null)
            return;

        if (o == _t_mvforward) {
            md.moveVisualForward();
        } else if (o == _t_mvback) {
            md.moveVisualBack();
        } else if (o == _t_mv2front) {
            md.moveVisualToFront();
        } else if (o == _t_mv2back) {
            md.moveVisualToBack();
        }
    }

   /**
    * Works on the selected visual of the current map; keys are ignored while there is no map data
    * or no selection.
    */
   class VisualKeyListener extends KeyAdapter {

      public void keyPressed(KeyEvent e) {
        MapData md = getCurrentMapData();

        if (md == null)
            return;

        MVisual visual = md.getSelected();

        if (visual == null) return;

        // Delete removes the selection and Enter opens the properties window; both return before
        // any move or resize.
        if ( e.getKeyCode() == KeyEvent.VK_DELETE  ) {
          md.deleteSelected();
          return;
        }
        if ( e.getKeyCode() == KeyEvent.VK_ENTER  ) {
            doActionProperties();
            return;
        }

        int keyCode = e.getKeyCode();

        // Step size is one pixel, or 5 with Ctrl, without snap-to-grid; with snap-to-grid it is
        // one grid size, doubled with Ctrl, so a grid size of 10 makes Ctrl+arrow move 20.
        int delta = 1;

        if (_renderer.snapToGrid()) {
            delta = _renderer.getGridSize();
            if ((e.getModifiers() & e.CTRL_MASK) != 0)
                delta = delta + delta;
        } else {
            if ((e.getModifiers() & e.CTRL_MASK) != 0)
                delta = 5;
        }

        // Shift turns the direction keys into resize; the letter keys U, D, L and R work as
        // alternatives to the arrows in both modes.
        if ((e.getModifiers() & e.SHIFT_MASK) != 0) {
            resizeVisual(visual, delta, keyCode);
        } else {
            moveVisual(visual, delta, keyCode);
        }
      }

      /**
       * Moves the visual by changing its x and y properties; lines also change their x2 or y2 end,
       * so both ends shift together.
       */
      protected void moveVisual(MVisual visual, int delta, int keyCode) {

        int x, x2;
        int y, y2;

        int oldx, oldy;
        y = ((Integer) visual.getProperty("y"));
        x = ((Integer) visual.getProperty("x"));

        if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_U) {
          oldy = y;
          // Moving up stops at zero: with y 3 and delta 5, y becomes 0, and a line's y2 moves by
          // the actual shift oldy - y, here 3, so its length stays the same before snapping.
          y = (y >= delta ? (y - delta) : 0);
          if (_renderer.snapToGrid()) {
              y = _renderer.getNearestYSnapToGridPoint(y);
          }
          visual.setProperty("y", new Integer(y));
          if (visual instanceof MLine || visual instanceof MLineEntity) {
             y2 = ((Integer) visual.getProperty("y2"));
             y2 = y2 - (oldy - y);
             if (_renderer.snapToGrid()) {
                 y2 = _renderer.getNearestYSnapToGridPoint(y2);
             }
             visual.setProperty("y2", new Integer(y2));
          }
        } else {
           if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_D) {
              // Moving down has no upper clamp, and a line's y2 moves by the full delta.
              y  += delta;
              if (_renderer.snapToGrid()) {
                  y = _renderer.getNearestYSnapToGridPoint(y);
              }
              visual.setProperty("y", new Integer(y));
              if (visual instanceof MLine || visual instanceof MLineEntity) {
                  y2 = ((Integer) visual.getProperty("y2"));
                  y2 = y2 + (delta);
                  if (_renderer.snapToGrid()) {
                      y2 = _renderer.getNearestYSnapToGridPoint(y2);
                  }
                  visual.setProperty("y2", new Integer(y2));
              }
          } else {
              if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_L) {
                oldx = x;
                x = (x >= delta ? (x - delta) : 0);
                if (_renderer.snapToGrid()) {
                    x = _renderer.getNearestXSnapToGridPoint(x);
                }
                visual.setProperty("x", new Integer(x));
                if (visual instanceof MLine || visual instanceof MLineEntity) {
                   x2 = ((Integer) visual.getProperty("x2"));
                   x2 = x2 - (oldx - x);
                   if (_renderer.snapToGrid()) {
                      x2 = _renderer.getNearestXSnapToGridPoint(x2);
                   }
                   visual.setProperty("x2", new Integer(x2));
                }
           } else {
                if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_R) {
                    x = x + delta;
                    if (_renderer.snapToGrid()) {
                        x = _renderer.getNearestXSnapToGridPoint(x);
                    }
                    visual.setProperty("x", new Integer(x));
                    if (visual instanceof MLine || visual instanceof MLineEntity) {
                        x2 = ((Integer) visual.getProperty("x2"));
                        x2 = x2 + delta;
                        if (_renderer.snapToGrid()) {
                            x2 = _renderer.getNearestXSnapToGridPoint(x2);
                        }
                        visual.setProperty("x2", new Integer(x2));
                    }
                }
            }
        }
      }
      }

        /**
         * Up and Left shrink the height or width but never below 1: with h 4 and delta 5, 4 - 5 is
         * not above zero, so h becomes 1. Down and Right grow without limit. Any exception while
         * reading or setting the size is ignored.
         */
        protected void resizeVisual(MVisual visual, int delta, int keyCode) {
          try {
            int h;
            int w;

            h = ((Integer) visual.getProperty("h")).intValue();
            w = ((Integer) visual.getProperty("w")).intValue();
            if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_U) {
              h = h - delta > 0 ? h - delta : 1;
              visual.setProperty("h", new Integer(h));
            } else {
              if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_D) {
                h = h + delta;
                visual.setProperty("h", new Integer(h));
              } else {
                if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_L) {
                  w = w - delta > 0 ? w - delta : 1;
                  visual.setProperty("w", new Integer(w));
                } else {
                  if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_R) {
                    w = w + delta;
                    visual.setProperty("w", new Integer(w));
                  }
                }
              }
            }
          } catch (Exception e) {

          }
        }
      }

   //--------------------------------------------------------------------------------
   public void addChangeListener(ChangeListener cl) {
      // Adding a listener twice stores it twice, so it is then notified twice;
      // removeChangeListener removes only one occurrence.
      changeListeners.addElement(cl);
   }

   //--------------------------------------------------------------------------------
   public void removeChangeListener(ChangeListener cl) {
      changeListeners.removeElement(cl);
   }

   //--------------------------------------------------------------------------------
   protected void fireChangeEvent() {
      ChangeEvent c = new ChangeEvent(this);

      // Walking from the last index down means a listener that removes itself during stateChanged
      // does not shift the ones still to be called.
      for (int i = changeListeners.size() - 1; i >= 0; i--) {
         ChangeListener cl = (ChangeListener) changeListeners.elementAt(i);

         cl.stateChanged(c);
      }
   }

   //--------------------------------------------------------------------------------
   public void stateChanged(ChangeEvent ce) {
       // Ignored while no map is open. Changes coming from a ColorFrame also repaint the renderer
       // before the controls are updated.
       if (_currentMapName == null)
          return;

       // a state change from the colour selection frame triggers a repaint of the renderer
       if (ce.getSource() instanceof ColorFrame)
           _renderer.repaint(1);

       MapData md = null;

       try{
          md = _maps.getMapData(_currentMapName);
       } catch (CommunicationException com_ex) {
           Utility.debug(1, "Durring a state change, unable to load the current map:" + com_ex.getMessage());
           JOptionPane.showMessageDialog(this,
                   translator.str("statechanged.seriouserrorduringnormalop",
                   "A serious error has occured durring normal operation,\nIt is recommended that you restart the editor.") );
       }

       // If the map data cannot be fetched, every selection-dependent control is switched off,
       // Paste included.
       if (md == null) {
            /* Set all the tools to off as there is no map */
            _t_mvforward.setEnabled(false);
            _t_mvback.setEnabled(false);
            _t_mv2front.setEnabled(false);
            _t_mv2back.setEnabled(false);

            _e_delete.setEnabled(false);
            _e_cut.setEnabled(false);
            _e_copy.setEnabled(false);
            _e_paste.setEnabled(false);

            _e_bring_to_front.setEnabled(false);
            _e_send_to_back.setEnabled(false);
            _e_properties.setEnabled(false);
            return;
       }

       MVisual mvis = md.getSelected();
       // With nothing selected, only Paste can stay on, following the clipboard state of the map.
       if (mvis == null) {
            _t_mvforward.setEnabled(false);
            _t_mvback.setEnabled(false);
            _t_mv2front.setEnabled(false);
            _t_mv2back.setEnabled(false);

            _e_delete.setEnabled(false);
            _e_cut.setEnabled(false);
            _e_copy.setEnabled(false);

            _e_bring_to_front.setEnabled(false);
            _e_send_to_back.setEnabled(false);
            _e_properties.setEnabled(false);

            _e_paste.setEnabled(md.isClipboardFull());

       }
       else {
            // With a selection, every move and edit control is enabled and the title gains an
            // asterisk, for example harbour*; the next successful save restores the plain name.
            _t_mvforward.setEnabled(true);
            _t_mvback.setEnabled(true);
            _t_mv2front.setEnabled(true);
            _t_mv2back.setEnabled(true);

            _e_delete.setEnabled(true);
            _e_cut.setEnabled(true);
            _e_copy.setEnabled(true);
            _e_paste.setEnabled(md.isClipboardFull());

            _e_bring_to_front.setEnabled(true);
            _e_send_to_back.setEnabled(true);
            _e_properties.setEnabled(true);

            // Now we actually have a change on a map (as something has been selected)
             setOwnerFrameTitle(_currentMapName + "*");
       }
   }

   //--------------------------------------------------------------------------------
   public void setLocale(Locale locale)
   {
      // Only stored here; it reaches the map group in start().
      this.locale = locale;
   }

   //--------------------------------------------------------------------------------
   protected char getMnemonic(String key, String defaultVal)
   {
      // Falls back to the character '0', the same value buildMenuBar passes for items without a
      // mnemonic, when the translated text is empty or the lookup throws.
      char result = '0';
      try
      {
         result = translator.str(key, defaultVal).charAt(0);
      }
      catch(Exception e)
      {
         // fall back to '0'
      }
      return result;
   }

} //  MapEditor //
