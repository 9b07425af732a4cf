/*
 * Builds one tabbed Swing window for editing user preferences, with Apply, Save, Close and Help
 * buttons below the tabs. Each panel reports edits through preferenceChangePerformed, which
 * enables Apply and Save. Apply calls apply() on every tab currently shown, and Save applies
 * first, then posts the preference map to "/UserProperties" on a worker thread. Callers get the
 * window through the synchronized getInstance methods, and dispose clears the instance so the next
 * call builds a fresh window. setPaneVisible hides a tab, or restores it from _paneMap by its
 * title.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.ncw.applet.utility.ClientLogger;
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
import java.net.HttpURLConnection;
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

/**
 * PreferencesWindow
 */

public class PreferencesWindow extends JFrame implements ActionListener, PreferenceChangeListener
{

	// Strings
	static String _resourceBundle = "ael.uiresources";
	/**
	 * Labels are read once, when the class loads, from the "ael.uiresources" bundle, and the last
	 * argument is the fallback text.
	 */
	static String TITLE 			= ResourceManager.getStringResource(_resourceBundle, "preferences.label", "Preferences");

	/**
	 * The tab labels double as the tab titles and as the _paneMap keys, so setPaneVisible must be
	 * given exactly one of these strings.
	 */
	public static String MONITOR_PREFERENCES_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.monitor.label", "Monitor Box");
	static String MONITOR_PREFERENCES_TOOLTIP_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.monitor.tooltip", "Monitor box preferences");

	public static String FLASH_PREFERENCES_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.flashing.label", "Flashing");
	static String FLASH_PREFERENCES_TOOLTIP_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.flashing.tooltip", "Flashing preferences");

	public static String REFRESH_PREFERENCES_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.refresh.label", "Refresh");
	static String REFRESH_PREFERENCES_TOOLTIP_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.refresh.tooltip", "Refresh preferences");

	public static String NOTIFICATION_PREFERENCES_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.notification.label", "Notifications");
	static String NOTIFICATION_PREFERENCES_TOOLTIP_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.notification.tooltip", "Notification preferences");

	public static String MISC_PREFERENCES_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.misc.label", "Misc");
	static String MISC_PREFERENCES_TOOLTIP_STRING				= ResourceManager.getStringResource(_resourceBundle, "preferences.misc.tooltip", "Miscellaneous preferences");

	static String APPLY_STRING 	= ResourceManager.getStringResource(_resourceBundle, "preferences.apply.label", "Apply");
	/**
	 * Each mnemonic is a single character from the bundle; for example, Apply falls back to 'a'.
	 */
	static char   APPLY_MNEMONIC 	= ResourceManager.getCharResource(_resourceBundle, "preferences.apply.mnemonic", 'a');

	static String SAVE_STRING 	= ResourceManager.getStringResource(_resourceBundle, "preferences.save.label", "Save");
	static char   SAVE_MNEMONIC 	= ResourceManager.getCharResource(_resourceBundle, "preferences.save.mnemonic", 's');

	/**
	 * Each button's action command is its own label, so actionPerformed tells buttons apart by
	 * text, and two labels translated alike would both reach the first matching branch.
	 */
	static String CLOSE_STRING 	= ResourceManager.getStringResource(_resourceBundle, "preferences.close.label", "Close");
	static char   CLOSE_MNEMONIC 	= ResourceManager.getCharResource(_resourceBundle, "preferences.close.mnemonic", 'c');

    static String HELP_STRING 	= ResourceManager.getStringResource(_resourceBundle, "preferences.help.label", "Help");
    static char   HELP_MNEMONIC 	= ResourceManager.getCharResource(_resourceBundle, "preferences.help.mnemonic", 'h');

	// URLs
	static String ICON_STRING		= ResourceManager.getStringResource(_resourceBundle, "preferences.window.icon", "preferences.gif" );

	// GUI components
	protected JTabbedPane _tabbedPane;
	
	/**
	 * Fixed by whichever getInstance call creates the window; later calls' arguments are ignored
	 * while _instance exists.
	 */
	protected PreferenceManager _preferenceManager;
		
	/**
	 * Shared by both getInstance overloads and reset to null by dispose.
	 */
	protected static PreferencesWindow _instance = null;
	
	/**
	 * Both start disabled and are enabled only by preferenceChangePerformed.
	 */
	protected JButton _saveBtn = null;
	protected JButton _applyBtn = null;

	/**
	 * Stays null when the window is built through the two-argument constructor; it is passed to
	 * the notification panel.
	 */
	protected AppletContext _appletContext;


	/** 
	 * Map of titles to panes. Needed because the pane for different preferences can 
	 * be removed, and must be added again if the preference settings are changed.
	 */
	protected Map _paneMap = null;


	/**
	 * Constructor.
	 */	
	protected PreferencesWindow( PreferenceManager preferenceManager, String hostURLString, AppletContext ac )
	{

		super ( TITLE );

		_preferenceManager = preferenceManager;
		
		_appletContext = ac;
		
		// Both fields must be assigned before init, because init hands them to the panels it
		// builds.
		init();

		Utility.appletDebug( 1, "D0023", DebugMessages.D0023 );
		
	}


	/**
	 * Constructor.
	 */	
	protected PreferencesWindow( PreferenceManager preferenceManager, String hostURLString )
	{

		super ( TITLE );

		_preferenceManager = preferenceManager;
		
		_appletContext = null;
		
		init();

		Utility.appletDebug( 1, "D0023", DebugMessages.D0023 );
	
	}



	/**
	 * If this overload runs first, the window has no applet context, and a later call with a
	 * context does not add one.
	 */
	public static synchronized PreferencesWindow getInstance( PreferenceManager preferenceManager, String hostURLString )
	{

		if ( _instance == null )
			_instance = new PreferencesWindow( preferenceManager, hostURLString );

		return _instance;

	}


	public static synchronized PreferencesWindow getInstance( PreferenceManager preferenceManager, String hostURLString, AppletContext ac )
	{

		if ( _instance == null )
			_instance = new PreferencesWindow( preferenceManager, hostURLString, ac );

		return _instance;

	}


	/**
	 * Initialisation.
	 */
	protected void init()
	{

		// Seven pixels of empty border on every side of the main panel.
		final int pad = 7;

        // Set the icon for the application
        try
        {
			// The icon is resolved relative to this class; if it is missing, url is null and the
			// frame keeps its default icon.
			URL url = getClass().getResource( ICON_STRING );
			
			if (url != null)
			{
				ImageIcon ii;
				ii = new ImageIcon( url );
				setIconImage( ii.getImage() );	
			}
			
        }
        catch (Exception e)
        {
            ClientLogger.log( 0, "PreferencesWindow.init() failed to set window icon" );
        }


		// Set up the window layout etc

		JPanel mainPane;
		mainPane = new JPanel();

		mainPane.setLayout( new BoxLayout( mainPane, BoxLayout.Y_AXIS ));
		mainPane.setBorder( BorderFactory.createEmptyBorder( pad, pad, pad, pad ) );


		// Add the tabbed pane

		_tabbedPane = new JTabbedPane();


		// Created before any panel so each one can be registered under its tab label.
		_paneMap = new HashMap();
		

		// Monitor panel

		MonitorPreferencePanel monitorPanel;
		monitorPanel = new MonitorPreferencePanel( _preferenceManager );

		_tabbedPane.addTab( MONITOR_PREFERENCES_STRING, null, monitorPanel, MONITOR_PREFERENCES_TOOLTIP_STRING );

		// The window listens to each panel so that any edit enables Apply and Save.
		monitorPanel.addPreferenceChangeListener( this );

		
		_paneMap.put( MONITOR_PREFERENCES_STRING, monitorPanel );
		

		// Refresh panel
		boolean showRefreshPane;
		// With this flag false, no refresh panel is built or mapped, so setPaneVisible can never
		// show that tab later and only logs "panel null!".
		showRefreshPane = _preferenceManager.getBooleanValue("ael_user_properties_allow_custom_refresh");
		
		
		RefreshPreferencePanel refreshPanel = null;
		
		if (showRefreshPane)
		{
			// Do not add the pane if the preference is not set!
			refreshPanel = new RefreshPreferencePanel( _preferenceManager );
	
			_tabbedPane.addTab( REFRESH_PREFERENCES_STRING, null, refreshPanel, REFRESH_PREFERENCES_TOOLTIP_STRING );
	
			refreshPanel.addPreferenceChangeListener( this );			
		
			_paneMap.put( REFRESH_PREFERENCES_STRING, refreshPanel );
		}		
		

		// Notification panel

		NotificationPreferencePanel notifPanel = null;
		
		// The context may be null here, depending on which constructor ran.
		notifPanel = new NotificationPreferencePanel( _preferenceManager, _appletContext );

		_tabbedPane.addTab( NOTIFICATION_PREFERENCES_STRING, null, notifPanel, NOTIFICATION_PREFERENCES_TOOLTIP_STRING );

		notifPanel.addPreferenceChangeListener( this );

		
		_paneMap.put( NOTIFICATION_PREFERENCES_STRING, notifPanel );
		

		// Flashing panel

		FlashPreferencePanel flashPanel;
		flashPanel = new FlashPreferencePanel( _preferenceManager );


		_tabbedPane.addTab( FLASH_PREFERENCES_STRING, null, flashPanel, FLASH_PREFERENCES_TOOLTIP_STRING );

		flashPanel.addPreferenceChangeListener( this );

		
		_paneMap.put( FLASH_PREFERENCES_STRING, flashPanel );
		

		// Misc panel
				
		MiscPreferencePanel miscPanel;		
		miscPanel = new MiscPreferencePanel( _preferenceManager );

		_tabbedPane.addTab( MISC_PREFERENCES_STRING, null, miscPanel, MISC_PREFERENCES_TOOLTIP_STRING );
		
		miscPanel.addPreferenceChangeListener( this );

		
		_paneMap.put( MISC_PREFERENCES_STRING, miscPanel );
		
		
		
		//
		// Button strip
		//
		
		JPanel btnPane;
		btnPane = new JPanel();
		btnPane.setLayout( new BoxLayout( btnPane, BoxLayout.X_AXIS ) );
		
		
		// Apply starts disabled and is enabled by the first change event from a panel.
		_applyBtn = new JButton( APPLY_STRING );
		_applyBtn.setMnemonic( APPLY_MNEMONIC );
		_applyBtn.setActionCommand( APPLY_STRING );
		_applyBtn.addActionListener( this );
		_applyBtn.setEnabled(false);
		btnPane.add( _applyBtn );

		// Glue
		btnPane.add (Box.createHorizontalGlue() );

		// Save button

		_saveBtn = new JButton( SAVE_STRING );
		_saveBtn.setMnemonic( SAVE_MNEMONIC );
		_saveBtn.setActionCommand( SAVE_STRING );
		_saveBtn.addActionListener( this );
		_saveBtn.setEnabled(false);
		btnPane.add( _saveBtn );
		
		// Glue
		btnPane.add (Box.createHorizontalGlue() );

		// Close button
		JButton closeBtn;
		closeBtn = new JButton( CLOSE_STRING );
		closeBtn.setMnemonic( CLOSE_MNEMONIC );
		closeBtn.setActionCommand( CLOSE_STRING );
		closeBtn.addActionListener( this );
		btnPane.add( closeBtn );

		
		// Glue
		btnPane.add (Box.createHorizontalGlue() );
		
        JButton helpBtn;
        helpBtn = new JButton( HELP_STRING );
        helpBtn.setMnemonic( HELP_MNEMONIC );
        helpBtn.setActionCommand( HELP_STRING );
        helpBtn.addActionListener( this );
        btnPane.add( helpBtn );

        // Add F1 key strokes for quick activation
        KeyStroke ks = KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 , true );
        // F1 on key release, anywhere in the focused window, sends the same HELP_STRING command as
        // clicking Help.
        helpBtn.registerKeyboardAction( this, HELP_STRING, ks, JComponent.WHEN_IN_FOCUSED_WINDOW );



		mainPane.add( _tabbedPane );
		
		mainPane.add( Box.createVerticalStrut(5) );
		
		mainPane.add( btnPane );


		// Now add the main panel to the content pane
		getContentPane().add( mainPane );


		// Now add the apply save btn listeners
		if (showRefreshPane)
		{
			if (refreshPanel != null)
			{			
				// The refresh, notification and misc panels also receive the Apply and Save button
				// events directly, on top of the window's own apply() pass; the monitor and flash
				// panels do not.
				_applyBtn.addActionListener( refreshPanel );
				_saveBtn.addActionListener( refreshPanel );
			}
		}
		
		_applyBtn.addActionListener( notifPanel );
		_applyBtn.addActionListener( miscPanel );

		_saveBtn.addActionListener( notifPanel );
		_saveBtn.addActionListener( miscPanel );
				
		
		//
		// Pack and set size
		//
		try
		{
			// If pack throws, the window falls back to a fixed 300 by 450 size.
			pack();	
		}
		catch (Exception ee)
		{
			WarningMessages.println( "W0009", WarningMessages.W0009 );
			setSize( 300, 450 );		
		}
		
		// Finally centre the window
		CenterParc.centerOnScreen( this );

	}


    /**
     * Action event handler.
     */
    public void actionPerformed( ActionEvent ae )
    {

		String ac = ae.getActionCommand();

		// Close only hides the window; the singleton and its panels stay alive until dispose.
		if ( ac.equals( CLOSE_STRING ) )
		{
			setVisible( false );
		}
		else if ( ac.equals( APPLY_STRING ) )
		{
			apply();
		}
		else if ( ac.equals( SAVE_STRING ) )
		{
			save();
		}		
        else if ( ac.equals( HELP_STRING ) )
        {
            help();
        }


    }


	/**
	 * Apply the preferences.
	 */
	protected void apply()
	{
		
		setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		
		// The panels do apply()
		for (int i = 0; i < _tabbedPane.getTabCount(); i++)
		{
			// Only tabs present right now are visited, so a panel removed by setPaneVisible is
			// skipped. The cast requires every tab to be a PreferencePanel.
			PreferencePanel pp = (PreferencePanel)_tabbedPane.getComponent(i);
			
			pp.apply();
			
		}
		
		
		setCursor( Cursor.getDefaultCursor() );
		
		// Apply is disabled again, but Save stays enabled until the server accepts the
		// preferences.
		_applyBtn.setEnabled(false);

	}


	/**
	 * Save the preferences.
	 */
	protected void save()
	{

		// apply runs first so the map sent to the server holds the panels' current values.
		setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		
		// Need to do an apply
		
		apply();
		

		// Send the preferences to the server in a background thread
		
		Thread worker = new Thread ( new Runnable()
		{
		
			public void run()
			{

				try
				{
					Object[] msgParams = { "/UserProperties" };
					Utility.appletDebug( 0, "D0022", DebugMessages.D0022, msgParams );
		
					CommunicationRequest request = null;
					
					// The map is read when the worker runs, and is posted to the "/UserProperties"
					// path.
					request = new CommunicationRequest( _preferenceManager.getPreferencesMap(), "/UserProperties" );
					HttpCommunicationResponse response = CommunicationManager.getInstance().commsEventPerformed( request );
	
	
					int respCode = response.getResponseCode();
					
					
					// Any response code other than 200 logs E0020 and leaves Save enabled, so the
					// user can try again.
					if ( respCode != HttpURLConnection.HTTP_OK )
					{
						Object[] params = { "Response code:" + respCode };
						ErrorMessages.println( "E0020", ErrorMessages.E0020, params );
					}
					else
					{
						_saveBtn.setEnabled(false);
					}				
					
				}
				catch (Exception e)
				{
					Object[] args = { e.getMessage() };
					ErrorMessages.println( "E0021", ErrorMessages.E0021, args );
					// After an exception, Save is enabled again so the save can be retried.
					_saveBtn.setEnabled(true);
					
					ClientLogger.logException( e );
				}

			}	
		}
		);
		
		// save returns right after starting the thread, so the wait cursor is reset before the
		// server has replied.
		worker.start();
		
		

		setCursor( Cursor.getDefaultCursor() );

	}



	/**
	 * Display help for preferences window.
	 */
	protected void help()
	{		

		try
		{
			// A failure to show the help topic is caught and logged as warning W0029.
			HelpBroker.showTopic( HelpIDs.PREFERENCES_HELP_ID );
		}
		catch ( Exception e )
		{
			Object[] args = {  e.getMessage() };
			WarningMessages.println( "W0029", WarningMessages.W0029, args );
		}

	}


	/**
	 * Dispose the window and null _instance so that
	 * another instance can be created.
	 */
	public void dispose()
	{
		super.dispose();

		// Clearing the shared instance makes the next getInstance call build a new window with the
		// arguments it is given.
		_instance = null;
	}


	//*******************************************
	// INTERFACE PREFERENCECHANGELISTENER METHODS
	//*******************************************

 	/**
 	 * Invoked after a user preference has changed.
 	 * @param event The PreferenceChangeEvent detailing what has changed.
 	 */
 	public void preferenceChangePerformed( PreferenceChangeEvent event )
 	{

		// Any change in any panel enables both buttons, whatever the preference or its value.
		_saveBtn.setEnabled(true);
		_applyBtn.setEnabled(true);

 	}

	public void setPaneVisible( String title, boolean visible )
	{
		
		// indexOfTab returns -1 when no tab has this title.
		int i = _tabbedPane.indexOfTab( title );
		
		ClientLogger.log( 2, "PreferencesWindow.setPaneVisible() " +  title + visible );
		
		// Hiding a tab only removes it from the pane; the panel stays in _paneMap so it can be
		// shown again. Asking to show a tab that is already there does nothing.
		if (i != -1)
		{
			if (!visible)
				_tabbedPane.removeTabAt( i );
		}
		else
		{
			if (visible)
			{
				JPanel panel;
				panel = (JPanel)_paneMap.get( title );
				
				if (panel != null)
				{
					// The restored tab is always inserted at index 0, so it moves to the front
					// whatever its first position was, and its tooltip becomes the title.
					_tabbedPane.insertTab( title, null, panel, title, 0 );
					ClientLogger.log( 2, "PreferencesWindow.setPaneVisible() " +  i );					
				}
				else
				{
					ClientLogger.log( 0, "PreferencesWindow.setPaneVisible() panel null!" );
				}				
			}
		}
						
		
	}

}
