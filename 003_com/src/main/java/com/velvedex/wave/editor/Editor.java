/*
 * Hosts a MapEditor inside a ContainingFrame and builds the frame's menu bar and the toolbar
 * around it. The File and Help menus are created once; updateMenu then merges in the menus the
 * editor supplies, a map from menu name to a vector of items, and places the Help menu last, while
 * updateToolBar swaps in the editor's current toolbar. Both run again on every change event from
 * the editor, so menus follow the editor's state. Exit asks the editor first and closes the
 * container only when nothing is modified.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.uicomponents.AboutBox;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Editor extends JPanel implements ChangeListener, MapEditorResources {
    public static String ABOUT_BOX_TITLE_STRING = "About";
    private JComponent	 	_editorToolBar;
    private ContainingFrame _container;
    private JMenuBar 		_menuBar;
    private JMenu 			_fileMenu,
            				_helpMenu;
    private JMenuItem 		_exit;
    private EditorPane 		_editor;

    private Locale          locale      = Locale.getDefault();

    /**
     * Shared by all instances and handed to MapEditor before it is created, so both use one
     * translator.
     */
    public static NCWTranslator translator = null;

    public Editor(ContainingFrame container) {
        if (translator == null) {
            System.err.println("***\n\nEditor load translator");
            translator = TranslatorManager.getInstance().getTranslator();
        }

        _container = container;
        setLayout(new BorderLayout());

        MapEditor.translator = translator;
        _editor = (EditorPane) new MapEditor(container);
        
        _editor.setLocale(locale);
        
        // Starts empty so the first updateToolBar has no old toolbar to remove.
        _editorToolBar = null;

        _menuBar = new JMenuBar();
        _container.setJMenuBar(_menuBar);

        String label = translator.str("menu.file.exit.label", "Exit");
        _exit = new JMenuItem( label );
        _exit.addActionListener(
        		new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                prepareExit();
            }
        }
        );
        // Ctrl+Q triggers the same check as choosing Exit.
        _exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK));

        label = translator.str("menu.file.label", "File");
        _fileMenu = new JMenu(label);
        char mnemonic = getMnemonic("menu.file.mnemonic", "f");
        _fileMenu.setMnemonic( mnemonic );

        label = translator.str("menu.help.label", "Help");
        _helpMenu = new JMenu(label);
        mnemonic = getMnemonic("menu.help.mnemonic", "h");
        _helpMenu.setMnemonic(mnemonic);

		String isInApplet = EditorProps.getProperty("webtop.applet");
		// The help index item is added only when the "webtop.applet" property parses as true; any
		// other or missing value leaves the Help menu with just the About item.
		if (isInApplet != null && Boolean.valueOf(isInApplet).booleanValue()) {
			java.awt.event.ActionListener helpListener = new ActionListener(){
				public void actionPerformed(ActionEvent e){
					try{
						// The item's action command is the help topic to show; a failure is only
						// logged at debug level 2.
						com.velvedex.wave.applets.utils.HelpBroker.
							showTopic(e.getActionCommand());
					}catch(Exception ex){
						com.velvedex.wave.utility.Utility.debug(	2,
							"Editor Unable to display help. " + ex.getMessage());
					}
				}
			};

			label = translator.str("menu.help.index.label", "Index...");
			mnemonic = getMnemonic("menu.help.index.mnemonic", "i");
			JMenuItem helpIndex = com.velvedex.wave.uicomponents.
				SmartMenu.createMenuItem(	label,
											mnemonic,
											null,
											"nco-webtop.htm#nco_webtop/introduction_map_editor.htm",
											helpListener,
											0,
											false,
											KeyEvent.VK_F1,
											0	);

			_helpMenu.add(helpIndex);

		}

        label = translator.str("menu.help.about.label", "Index...");
        JMenuItem aboutItem = new JMenuItem(label);
        aboutItem.addActionListener(
        		new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                AboutBox.show(null, ABOUT_BOX_TITLE_STRING, getAboutString(), null);
            }
        }
        );
        _helpMenu.add(aboutItem);

        loadPrefs();
        // The menu bar and both menus exist by now, so change events raised while the editor
        // starts can already rebuild them through stateChanged.
        initializeEditor();

        add(_editor, BorderLayout.CENTER);
        updateMenu();
        updateToolBar();
    }

    private void initializeEditor() {
        _editor.addChangeListener(this);
        _editor.start();
    }

    private void updateMenu() {
        // Everything is removed and rebuilt on each call, so repeated updates do not duplicate
        // menus or items.
        if(_menuBar.getMenuCount() != 0)
            _menuBar.removeAll();
        if(_fileMenu.getItemCount() != 0)
            _fileMenu.removeAll();
        if(_editor == null) {
            _fileMenu.add(_exit);
            _menuBar.add(_fileMenu);
            _menuBar.add(_helpMenu);
        }
        else {
            _menuBar.add(_fileMenu);
            // Keys and values are read in parallel, pairing each menu name with its vector of
            // items.
            OrderedDictionary editorMenuBar = _editor.getMenuBar();
            if(editorMenuBar == null) {
                _fileMenu.add(_exit);
                _menuBar.add(_fileMenu);
                _menuBar.add(_helpMenu);
                return;
            }
            Enumeration e = editorMenuBar.elements();
            Enumeration n = editorMenuBar.keys();
            while(e.hasMoreElements() && n.hasMoreElements())
                insertMenu((Vector) e.nextElement(), (String) n.nextElement());
            _menuBar.add(_helpMenu);
        }
    }

    private void insertMenu(Vector menu, String name) {
        // Only the editor menu whose name matches the translated File label merges into the File
        // menu; when the editor supplies menus, Exit is added only here, after a separator.
        if(name.equals(translator.str("menu.file.label", "File"))) {
            for (int i = 0; i< menu.size(); i++) {
                Object nextItem = menu.elementAt(i);
                // Entries that are not components become separators.
                if(nextItem instanceof JComponent)
                    _fileMenu.add((JComponent) nextItem);
                else
                    _fileMenu.addSeparator();
            }
            _fileMenu.addSeparator();
            _fileMenu.add(_exit);
        }
        else {
            JMenu newMenu = new JMenu( name);
            for (int i = 0; i< menu.size(); i++) {
                Object nextItem = menu.elementAt(i);
                if(nextItem instanceof JComponent)
                    newMenu.add((JComponent) nextItem);
                else
                    newMenu.addSeparator();
            }
            _menuBar.add(newMenu);
        }
    }

    public void updateToolBar() {
        // Removing the old toolbar first keeps at most one toolbar in the north slot; a null
        // toolbar from the editor leaves that slot empty.
        if(_editorToolBar != null)
            remove(_editorToolBar);
        _editorToolBar = _editor.getToolBar();
        if(_editorToolBar != null)
            add(_editorToolBar, BorderLayout.NORTH);
    }

    public void prepareExit() {
        boolean doStop = true;
        // A modified editor cancels the exit, with no prompt from this method.
        if(_editor.isModified())
            doStop = false;
        if(doStop)
            doExit();
    }

    public void doExit() {
        _container.doEditorClose();
    }

    private void loadPrefs() {
        // Fetches the user properties from the server before the editor starts.
        StandardCommunication.getServer().getUserGlue().getProperties();
    }

    public boolean editMap(String mapName) {
        // The editor is created as a MapEditor in the constructor, so this cast holds.
        return ((MapEditor) _editor).loadMap(mapName);
    }

    public boolean newMap() {
        return ((MapEditor) _editor).newMap();
    }

    public void stateChanged(ChangeEvent ce) {
        updateMenu();
        updateToolBar();
    }

    protected static String getAboutString() {
        // Builds two translated lines, product and release first and then the build version, each
        // followed by a blank line.
        StringBuffer sb = new StringBuffer(255);

        Object[] args = { Identity.getProduct(), Identity.getRelease() };
        sb.append(translator.format("getaboutstring.productandreleasestring"
        		, "{0} Editor {1} (C) Examplesoft 2000", args));

        sb.append("\n\n");

        Object[] args2 = { Identity.getVersion() };
        sb.append(translator.format("getaboutstring.versionstring"
                              , "Version Build Number: {0}", args2));

        sb.append("\n\n");

        return sb.toString();
    }
    
    /**
     * Only stores the locale; the editor was given the default locale in the constructor and is
     * not changed here.
     */
    public void setLocale (Locale locale) {
        this.locale = locale;
    }
    
    protected char getMnemonic( String key, String defaultVal ) {
    	char result = '0';
    	try {
    		// Takes the first character of the translated text, so "f" gives 'f'; if the lookup or
    		// charAt throws, as it does for empty text, '0' is returned.
    		result = translator.str( key, defaultVal ).charAt(0);
    	} catch ( Exception e ) {}
    	return result;
    }

}
