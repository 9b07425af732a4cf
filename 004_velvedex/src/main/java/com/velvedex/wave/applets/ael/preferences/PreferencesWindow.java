/*
 * Builds a single shared preferences frame whose tabs (monitor, an optional refresh tab,
 * notification, flashing and misc) all edit one PreferenceManager, with Apply, Save, Close and
 * Help buttons below them. Each panel reports edits through preferenceChangePerformed, which
 * enables Apply and Save. Apply calls apply() on every tab currently shown. Save first applies,
 * then posts the manager's preference map to "/UserProperties" on a background thread. Some panels
 * also listen on the Apply and Save buttons directly, and tabs can be hidden and restored by title
 * through a map filled during init.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.help.HelpIDs;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.utils.HelpBroker;
import com.velvedex.wave.uicomponents.CenterParc;
import com.velvedex.wave.utility.Utility;

import java.applet.AppletContext;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class PreferencesWindow extends JFrame implements ActionListener, PreferenceChangeListener {

	protected JTabbedPane _tabbedPane;

	/**
	 * Bundle name used by every label, tooltip, mnemonic and icon lookup in this class.
	 */
	static String _resourceBundle = "ael.uiresources";
	static String TITLE = ResourceManager.getStringResource(_resourceBundle, "preferences.label", "Preferences");


	/**
	 * These tab labels double as keys: the addTab titles, the _paneMap keys and the title argument
	 * of setPaneVisible must all match, so the public ones let callers name a tab.
	 */
	public static String MONITOR_PREFERENCES_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.monitor.label", "Monitor Box");
	static String MONITOR_PREFERENCES_TOOLTIP_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.monitor.tooltip", "Monitor box preferences");
        public static String FLASH_PREFERENCES_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.flashing.label", "Flashing");
	static String FLASH_PREFERENCES_TOOLTIP_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.flashing.tooltip", "Flashing preferences");

	public static String REFRESH_PREFERENCES_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.refresh.label", "Refresh");
	static String REFRESH_PREFERENCES_TOOLTIP_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.refresh.tooltip", "Refresh preferences");
	public static String NOTIFICATION_PREFERENCES_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.notification.label", "Notifications");
	static String NOTIFICATION_PREFERENCES_TOOLTIP_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.notification.tooltip", "Notification preferences");
	public static String MISC_PREFERENCES_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.misc.label", "Misc");
	static String MISC_PREFERENCES_TOOLTIP_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.misc.tooltip", "Miscellaneous preferences");

	/**
	 * Button labels are also their action commands, so actionPerformed dispatches by comparing
	 * against them; if two localized labels were equal, both buttons would go to the first
	 * matching branch.
	 */
	static String APPLY_STRING =  ResourceManager.getStringResource(_resourceBundle, "preferences.apply.label", "Apply");
	static char APPLY_MNEMONIC =  ResourceManager.getCharResource(_resourceBundle, "preferences.apply.mnemonic", 'a');

	static String SAVE_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.save.label", "Save");
	static char SAVE_MNEMONIC = ResourceManager.getCharResource(_resourceBundle, "preferences.save.mnemonic", 's');

	static String CLOSE_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.close.label", "Close");
	static char CLOSE_MNEMONIC = ResourceManager.getCharResource(_resourceBundle, "preferences.close.mnemonic", 'c');

	static String HELP_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.help.label", "Help");
	static char HELP_MNEMONIC = ResourceManager.getCharResource(_resourceBundle, "preferences.help.mnemonic", 'h');
	static String ICON_STRING = ResourceManager.getStringResource(_resourceBundle, "preferences.window.icon" , "preferences.gif" );

	protected PreferenceManager _preferenceManager;
	protected JButton _saveBtn = null;
	protected JButton _applyBtn = null;
	protected AppletContext _appletContext;
	


	/**
	 * The one shared window; dispose resets it to null so the next getInstance builds a fresh
	 * window.
	 */
	protected static PreferencesWindow _instance = null;

	protected PreferencesWindow(PreferenceManager preferenceManager, String hostURLString, AppletContext appletContext) {
		super(TITLE);
		
		_preferenceManager = preferenceManager;
		_appletContext = appletContext;
		init();

		Utility.appletDebug(1, "D0023", DebugMessages.D0023);
	}

	/**
	 * Synchronized so concurrent first calls create only one window; once it exists, the arguments
	 * of later calls are ignored and the existing window is returned.
	 */
	public static synchronized PreferencesWindow getInstance(PreferenceManager preferenceManager, String hostURLString, AppletContext appletContext) {
		if (_instance == null)
			_instance = new PreferencesWindow(preferenceManager, hostURLString, appletContext);

		return _instance;

	}

	/**
	 * Maps each tab title to its panel and keeps entries for tabs later removed, which is how
	 * setPaneVisible can put a hidden tab back.
	 */
	protected Map _paneMap = null;
	
	protected void init() {
		int pad = 7;			
		
		try {
			// The icon name is resolved relative to this class's package; if no resource is found,
			// the frame keeps its default icon.
			URL imgURL = this.getClass().getResource(ICON_STRING);
			if (imgURL != null) {
				ImageIcon defaultIcon = new ImageIcon(imgURL);
				this.setIconImage(defaultIcon.getImage()); 
			}
		} catch(Exception e) {
			System.err.println("PreferencesWindow.init() failed to set window icon");
		}
		
		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		mainPane.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));

		_tabbedPane = new JTabbedPane(); 	
		_paneMap = new HashMap();

		MonitorPreferencePanel monitorPanel = new MonitorPreferencePanel(_preferenceManager);			    	
		_tabbedPane.addTab(MONITOR_PREFERENCES_STRING, null, monitorPanel, MONITOR_PREFERENCES_TOOLTIP_STRING);
		// Registering the window on each panel is what turns any edit into enabled Apply and Save
		// buttons.
		monitorPanel.addPreferenceChangeListener(this);
		_paneMap.put(MONITOR_PREFERENCES_STRING, monitorPanel);
		
		// The refresh tab exists only when this preference is true; otherwise refreshPanel stays
		// null and never enters _paneMap, so setPaneVisible cannot show it later.
		boolean showRefreshPane = _preferenceManager.getBooleanValue("ael_user_properties_allow_custom_refresh"); 
		RefreshPreferencePanel refreshPanel = null;

		if (showRefreshPane ) {		
			refreshPanel = new RefreshPreferencePanel(_preferenceManager);  
			_tabbedPane.addTab(REFRESH_PREFERENCES_STRING, null, refreshPanel, REFRESH_PREFERENCES_TOOLTIP_STRING);
			refreshPanel.addPreferenceChangeListener(this);
			_paneMap.put(REFRESH_PREFERENCES_STRING, refreshPanel);
		}
		NotificationPreferencePanel notifPanel = new NotificationPreferencePanel(_preferenceManager, _appletContext);			    	
		_tabbedPane.addTab(NOTIFICATION_PREFERENCES_STRING, null, notifPanel, NOTIFICATION_PREFERENCES_TOOLTIP_STRING);
		notifPanel.addPreferenceChangeListener(this);
		_paneMap.put(NOTIFICATION_PREFERENCES_STRING, notifPanel);
		FlashPreferencePanel flashPanel = new FlashPreferencePanel(_preferenceManager);			    	
		_tabbedPane.addTab(FLASH_PREFERENCES_STRING, null, flashPanel, FLASH_PREFERENCES_TOOLTIP_STRING);
		flashPanel.addPreferenceChangeListener(this);
		_paneMap.put(FLASH_PREFERENCES_STRING, flashPanel);			
		MiscPreferencePanel miscPanel = new MiscPreferencePanel(_preferenceManager);			    	
		_tabbedPane.addTab(MISC_PREFERENCES_STRING, null, miscPanel, MISC_PREFERENCES_TOOLTIP_STRING);
		miscPanel.addPreferenceChangeListener(this);
		_paneMap.put(MISC_PREFERENCES_STRING, miscPanel);

		JPanel btnPane = new JPanel();
		btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.X_AXIS));

		_applyBtn = new JButton(APPLY_STRING);
		_applyBtn.setMnemonic(APPLY_MNEMONIC);
		_applyBtn.setActionCommand(APPLY_STRING);
		_applyBtn.addActionListener(this);
		// Apply and Save start disabled and stay so until some panel reports a change.
		_applyBtn.setEnabled(false);
		btnPane.add(_applyBtn);
		btnPane.add(Box.createHorizontalGlue());

		_saveBtn = new JButton(SAVE_STRING);
		_saveBtn.setMnemonic(SAVE_MNEMONIC);
		_saveBtn.setActionCommand(SAVE_STRING);
		_saveBtn.addActionListener(this);
		_saveBtn.setEnabled(false);
		btnPane.add(_saveBtn);
		btnPane.add(Box.createHorizontalGlue());

		JButton closeBtn = new JButton(CLOSE_STRING);
		closeBtn.setMnemonic(CLOSE_MNEMONIC);
		closeBtn.setActionCommand(CLOSE_STRING);
		closeBtn.addActionListener(this);
		btnPane.add(closeBtn);
		btnPane.add(Box.createHorizontalGlue());
 
 		JButton helpBtn = new JButton(HELP_STRING);
		helpBtn.setMnemonic(HELP_MNEMONIC);
		helpBtn.setActionCommand(HELP_STRING);
		helpBtn.addActionListener(this);
		btnPane.add(helpBtn);
	
		// F1 anywhere in the window sends HELP_STRING as the action command, the same as clicking
		// Help.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, true); 
		helpBtn.registerKeyboardAction(this, HELP_STRING, keyStroke,
			                          JComponent.WHEN_IN_FOCUSED_WINDOW);
			
		mainPane.add(_tabbedPane);
		mainPane.add(Box.createVerticalStrut(5));
		mainPane.add(btnPane);
		getContentPane().add(mainPane);

		//We want the refresh panel to update itself as well ...
		if( showRefreshPane && refreshPanel != null ) {
			_applyBtn.addActionListener( refreshPanel );
			_saveBtn.addActionListener( refreshPanel );
		}
		
		// Notification and misc panels, and the refresh panel above when present, also receive
		// Apply and Save clicks as ActionEvents; the refresh panel validates and queues its value
		// there.
		_applyBtn.addActionListener( notifPanel );
		_applyBtn.addActionListener( miscPanel );
		_saveBtn.addActionListener( notifPanel );
		_saveBtn.addActionListener( miscPanel );

		// If packing fails, a fixed 300x450 size is used so the window can still be centred and
		// shown.
		try {
			pack();
		} catch (Exception e) {
			WarningMessages.println("W0009", WarningMessages.W0009);
			setSize(300,450);
		}
		CenterParc.centerOnScreen(this);
	}


	/**
	 * Close only hides the frame; the window and its panels stay alive, and getInstance returns
	 * the same window again.
	 */
	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();

		if (actionCommand.equals(CLOSE_STRING)) {
			setVisible(false);
		} else if (actionCommand.equals(APPLY_STRING)) {
			apply();
		} else if (actionCommand.equals(SAVE_STRING)) {
			save();
		} else if (actionCommand.equals(HELP_STRING)) {
			help();
		}
	}

	/**
	 * Only tabs currently in the tabbed pane are applied, so a tab removed by setPaneVisible is
	 * skipped. Afterwards only Apply is disabled; Save stays enabled so the applied values can
	 * still be saved.
	 */
	protected void apply() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		for(int i=0; i<_tabbedPane.getTabCount(); i++) {
			PreferencePanel pane = (PreferencePanel)_tabbedPane.getComponent(i);
			pane.apply();
		}
		setCursor(Cursor.getDefaultCursor());
		_applyBtn.setEnabled(false);
	}
	
	/**
	 * apply() runs first on the calling thread so the manager holds the current values before the
	 * map is sent. The network call then runs on a worker thread, and the wait cursor is reset as
	 * soon as that thread starts, not when the request finishes.
	 */
	protected void save() {
		
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		apply();

		Thread worker = new Thread(new Runnable() {
			
			public void run() {
				boolean reenableSaveBtn = false;
				try {
					// Save is disabled on the event thread, and this thread waits for it before
					// sending, so a second click cannot start a parallel save.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							_saveBtn.setEnabled(false);
						}
					});

					Object[] msgParams = {"/UserProperties"};
					Utility.appletDebug(0, "D0022", DebugMessages.D0022, msgParams);

					// Sends the map from getPreferencesMap to the "/UserProperties" path through
					// the shared CommunicationManager.
					CommunicationRequest request = new CommunicationRequest(_preferenceManager.getPreferencesMap(),
                                                 						"/UserProperties");
					HttpCommunicationResponse response = CommunicationManager.getInstance().commsEventPerformed(request);
					int respCode = response.getResponseCode();
					// Only 200 counts as success: for example 201 or 500 logs E0020 and re-enables
					// Save so the user can retry.
					if (respCode != 200) {
						Object[] params = {"Response code:" + respCode};
						ErrorMessages.println("E0020", ErrorMessages.E0020, params);
						reenableSaveBtn = true;
					} 

				} catch (Exception e) {
					Object[] args = {e.getMessage()};
					ErrorMessages.println("E0021", ErrorMessages.E0021, args);
					reenableSaveBtn = true;
					e.printStackTrace();
				}
				
				// Re-enabling is posted back to the event thread because Swing components should
				// be changed only there.
				if (reenableSaveBtn) {
					SwingUtilities.invokeLater(new Runnable() {
					
						public void run() {
							_saveBtn.setEnabled(true);
						}
					});
				}
			}
			
		});
		
		worker.start();
		setCursor(Cursor.getDefaultCursor());
	}



	protected void help(){
		try {
			HelpBroker.showTopic(HelpIDs.PREFERENCES_HELP_ID);
		} catch (Exception e) {
				Object[] args = {e.getMessage()};
				WarningMessages.println("W0029", WarningMessages.W0029, args);
		}
	}

	
	/**
	 * Clearing the singleton lets the next getInstance call build a new window instead of
	 * returning a disposed one.
	 */
	public void dispose() {
		super.dispose();
		_instance = null;
	}

	/**
	 * The event's contents are ignored: any change from any panel enables both buttons.
	 */
	public void preferenceChangePerformed(PreferenceChangeEvent event) {
		_saveBtn.setEnabled(true);
		_applyBtn.setEnabled(true);
	}

	/**
	 * The four cases: a shown tab with visible false is removed; a shown tab with visible true is
	 * left alone; a hidden tab with visible false stays hidden; a hidden tab with visible true is
	 * taken from _paneMap and inserted at index 0, with its title as tooltip. For example, hiding
	 * "Misc" and showing it again moves it from the last tab to the first.
	 */
	public void setPaneVisible(String title, boolean visible) {
		int index = _tabbedPane.indexOfTab(title);
		System.out.println("PreferencesWindow.setPaneVisible() " + title +  visible);
		if (index != -1) {
			if (!visible)
				_tabbedPane.removeTabAt(index);
		} else {
			if (visible) {
				
				JPanel panel	= (JPanel) _paneMap.get(title);
				if (panel != null) {
					_tabbedPane.insertTab(title, null, panel, title, 0);
					System.out.println("PreferencesWindow.setPaneVisible() " + index);
				}
				else
					System.out.println("PreferencesWindow.setPaneVisible() panel null!");
			}
		}	
	}	
}
