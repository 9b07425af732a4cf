package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.tools.SingletonManager;
import com.velvedex.ncw.applet.tools.ToolExecutor;
import com.velvedex.ncw.applet.tools.menu.NCWMenuManager;
import com.velvedex.ncw.applet.tools.store.ClientToolStore;
import com.velvedex.ncw.applet.tools.store.ClientToolStoreImpl;
import com.velvedex.ncw.applet.tools.store.ConversionStore;
import com.velvedex.ncw.applet.tools.store.ConversionStoreImpl;
import com.velvedex.ncw.applet.tools.store.MenuStore;
import com.velvedex.ncw.applet.tools.store.MenuStoreImpl;
import com.velvedex.ncw.applet.tools.store.PromptStore;
import com.velvedex.ncw.applet.tools.store.PromptStoreImpl;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.tools.store.VariableStore;
import com.velvedex.ncw.applet.tools.store.VariableStoreImpl;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.ncw.applet.utility.EDTDebugRepaintManager;
import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.common.ProgressMessageDespatcher;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.data.ColorManager;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.data.Entity;
import com.velvedex.wave.applets.ael.data.EntityManager;
import com.velvedex.wave.applets.ael.data.MenuManager;
import com.velvedex.wave.applets.ael.data.TransientEntityRegister;
import com.velvedex.wave.applets.ael.filter.FilterChangeEvent;
import com.velvedex.wave.applets.ael.filter.FilterChangeListener;
import com.velvedex.wave.applets.ael.filter.FilterManager;
import com.velvedex.wave.applets.ael.filter.QuickFilterManager;
import com.velvedex.wave.applets.ael.help.HelpIDs;
import com.velvedex.wave.applets.ael.itm.AELITMCommEvent;
import com.velvedex.wave.applets.ael.itm.AELITMCommListener;
import com.velvedex.wave.applets.ael.itm.AELITMCommSource;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.FatalMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.NotifyManager;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.preferences.PreferencesWindow;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.ael.tools.ToolManager;
import com.velvedex.wave.applets.ael.view.ViewManager;
import com.velvedex.wave.applets.utils.CommandDispatcher;
import com.velvedex.wave.applets.utils.CommandHandler;
import com.velvedex.wave.applets.utils.HelpBroker;
import com.velvedex.wave.applets.utils.IHelpBroker;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.uicomponents.AboutBox;
import com.velvedex.wave.uicomponents.CenterParc;
import com.velvedex.wave.uicomponents.ClipboardTransferer;
import com.velvedex.wave.uicomponents.JLightWeightMenu;
import com.velvedex.wave.uicomponents.MessageEvent;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.uicomponents.SmartMenu;
import com.velvedex.wave.uicomponents.StatusBar;
import com.velvedex.wave.utility.Utility;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

/**
 *
 * The main class for the AEL applet. This class handles the creation and destruction of
 * of all the core components such as preferences, events etc. It also creates the main
 * components and handles the redirection of events within the AEL applet
 *
 */
public class AEL extends JApplet
    implements ActionListener
             , DataListener
             , PreferenceChangeListener
             , CommandHandler
             , CommandConstants
             , MessageListener
             , AELITMCommSource {
	/** Whether this applet has registered with the session manager **/
    boolean _registeredWithSessionManager = false;
    /** Whether applet generates a frame when initialised on the desktop **/
    boolean _showInFrame = true;
      
    /** the Action URL string **/
    protected String _actionURLString = null;
     
    /** action URL target **/
    protected String _actionURLTarget = null;
    /** Name of the entity<br> populated from the applet parameters **/
    String _entityName;
    /** Data source name<br> populated from the applet parameters **/
    String _dataSource;
    /** The single session manager instance **/
    static SessionManager _sessionManager = null;
    /** The single communication manager instance **/
    static CommunicationManager _communicationManager = null;
    /** The single entity manager instance **/
    static EntityManager _entityManager = null;
    /** The single filter manager instance **/
    static FilterManager _filterManager = null;
    /** The single color manager instance **/
    static ColorManager _colorManager = null;
    /** The single conversion manager instance **/
    static ConversionManager _conversionManager = null;
    /** The single view manager instance **/
    static ViewManager _viewManager = null;
    /** The single menu manager instance **/
    static MenuManager _menuManager = null;
    /** The single transient entity register instance **/
    static TransientEntityRegister _transientEntityRegister = null;
    /** The tool manager instance **/
	protected ToolManager _toolManager;
	
	/** NCW menu manager **/
	protected NCWMenuManager _ncwMenuMgr;
	/** Singleton object manager **/
	protected SingletonManager _storeSinglMgr;
	/** Singleton object manager **/
	protected SingletonManager _toolSinglMgr;
	/** The quick filter manager instance **/
    protected QuickFilterManager _quickFilterManager;	
    /** AEL event panel **/
    protected EventPanel _eventPanel;
    /** status bar **/
    protected StatusBar _statusBar;
	/** summary bar of rows selected **/
	protected SummaryBar _summaryBar;
    /** Alerts NCW menu **/
    protected JMenu _alertsMenu;
    /** Tools NCW menu **/
    protected JMenu _toolsMenu;
	/** Monitor panel **/
	protected MonitorPanel _monitor;

    /** Preference manager instance (singleton)**/
    static PreferenceManager _preferenceManager = null;
    /** Preferences window **/
    static PreferencesWindow _preferencesWindow = null;
    // the main gui componants
    /** Parent frame when running from desktop **/
    protected JFrame _frame;
    /** floating progress meter **/
    static ProgressWindow _progressWindow = null;
    /** menubar **/
    protected JMenuBar _menuBar = null;
    /** flag to say if the UI is initialised **/
    protected boolean _initialised = false;
    /** freeze all menu item **/
    protected JMenuItem _freezeAllMenuItem = null;
    /** freeze menu item **/
    protected JMenuItem _freezeMenuItem = null;
	/** title text in place **/
	protected JLabel _inPlaceTitleBar;

	/** help broker instance **/
	static IHelpBroker _helpBroker = null;

	private CommandDispatcher _dispatcher = null;

    /** toolbar **/
    protected JToolBar _toolBar = null;
    /** select all button on toolbar **/
    protected AbstractButton _selectAllBtn;
    /** freeze button in toolbar **/
    protected AbstractButton _freezeBtn;
    /** show toolbar preference item **/
    protected boolean _showToolBar = true;
	/** AEL Entity for polling **/
    protected Entity _entity = null;

    /** Warning icon **/
	protected Icon _warningIcon = null;
    /** connection failed icon **/
    protected Icon _connectionFailedIcon = null;
    /** large logo icon **/
    protected Icon _logoIcon = null;
    /** The locale used to provide internationalisation **/
    protected Locale _locale = null;

	/** servers availability flag **/
    static boolean _serverAvailable = true;

    // Menu stuff
	/** <b>resource file: </b><i>File</i> **/
	static String FILE_STRING = "File";
    /** File menu mnemonic **/
	static char FILE_MNEMONIC = 'f';
    /** <b>resource file: </b><i>Close</i> **/
	static String CLOSE_STRING = "Close";
    /** Close menu mnemonic **/
	static char CLOSE_MNEMONIC = 'c';
	/** <b>resource file: </b><i>Progress</i> **/
	static String PROGRESS_STRING = "Progress";
    /** <b>resource file: </b><i>Edit</i> **/
	static String EDIT_STRING = "Edit";
	/** Edit menu mnemonic **/
	static char EDIT_MNEMONIC = 'e';
    /** <b>resource file: </b><i>Select All</i> **/
	static String SELECT_ALL_STRING = "Select All";
    /** Select all menu mnemonic **/
	static char SELECT_ALL_MNEMONIC = 'a';
    /** <b>resource file: </b><i>Deselect All</i> **/
	static String DESELECT_ALL_STRING = "Deselect All";
    /** Deselect all menu mnemonic **/
	static char DESELECT_ALL_MNEMONIC = 'd';
    /** Find menu mnemonic **/
	static char FIND_MNEMONIC = 'f';
    /** <b>resource file: </b><i>Find in EventList</i> **/
	static String FIND_TOOLTIP_STRING = "Find in EventList";
    /** <b>resource file: </b><i>Refresh event data</i> **/
	static String REFRESH_TOOLTIP_STRING = "Refresh event data";
    /** <b>resource file: </b><i>resources/refresh.gif</i> **/
	static String REFRESH_ICON_STRING = "resources/refresh.gif";

    // view menu items
    /** <b>resource file: </b><i>Freeze</i> **/
	static String FREEZE_STRING = "Freeze";
	/** Freeze menu mnemonic **/
    static char FREEZE_MNEMONIC = 'f';
    /** <b>resource file: </b><i>Freeze All</i> **/
	static String FREEZE_ALL_STRING = "Freeze All";
	/** Freeze all menu mnemonic **/
    static char FREEZE_ALL_MNEMONIC = 'l';
	/** freeze button icon **/
	/** <b>resource file: </b><i>resources/freeze.gif</i>**/
    static String FREEZE_ICON_STRING = "resources/freeze.gif";
    /** <b>resource file: </b><i>resources/freezeselected.gif</i>**/
	static String FREEZE_SELECTED_ICON_STRING = "resources/freezeselected.gif";
    /** <b>resource file: </b><i>Freeze updates to this window</i>**/
	static String FREEZE_TOOLTIP_STRING = "Freeze updates to this window";
	/** <b>resource file: </b><i>resources/eventlist.gif</i> **/
	static String EVENT_LIST_ICON_STRING = "resources/eventlist.gif";
	/** <b>resource file: </b><i>resources/selectall.gif</i> **/
	static String SELECT_ALL_ICON_STRING = "resources/selectall.gif";
    /**<b>resource file: </b><i> resources/selectallselected.gif</i> **/
	static String SELECT_ALL_SELECTED_ICON_STRING = "resources/selectallselected.gif";
    /** <b>resource file: </b><i>Select/deselect all rows</i> **/
	static String SELECT_ALL_TOOLTIP_STRING = "Select/deselect all rows";

    //help menu items
    /** <b>resource file: </b><i> Index..</i> **/
	static String HELP_INDEX_STRING = "Index..";
    /** Help index menu mnemonic **/
	static char HELP_INDEX_MNEMONIC = 'i';
    /** <b>resource file: </b><i>Current Task..</i> **/
	static String HELP_TASK_STRING = "Current Task..";
    /** Current Task help menu mnemonic **/
	static char HELP_TASK_MNEMONIC = 't';
    /** <b>resource file: </b><i>About</i> **/
	static String HELP_ABOUT_STRING = "About";
    /** Help about menu mnemonic **/
	static char HELP_ABOUT_MNEMONIC = 'a';
    /** <b>resource file: </b><i>resources/help16.gif</i> **/
    static String HELP_ICON_STRING = "resources/help16.gif";
    /** <b>resource file: </b><i>Display Help</i> **/
    static String HELP_TOOLTIP_STRING = "Display Help";


    /** <b>resource file: </b><i>resources/connectiondown.gif</i> **/
    static String BAD_CONNECTION_ICON_STRING = "resources/connectiondown.gif";
    /** <b>resource file: </b><i>resources/warning.gif</i> **/
    static String WARNING_ICON_STRING = "resources/warning.gif";

    /** <b>resource file: </b><i>resources/logo.gif</i> **/
    static String LOGO_ICON_STRING = "resources/logo.gif";

    //about strings
    /** <b>resource file: </b><i>About Netcool Omnibus Active Event List</i> **/
    static String ABOUT_BOX_TITLE_STRING = "About Netcool Omnibus Active Event List";
    /** Version string to send to About Box **/
    static String VERSION_STRING = new StringBuffer().append("Version: ").append( Identity.getVersion() ).toString();
    /** Release string to send to About Box **/
    static String RELEASE_ID_STRING = new StringBuffer().append("Release: ").append( Identity.getRelease() ).toString();
    /** Product string to send to About Box **/
    static String PRODUCT_STRING = new StringBuffer().append( Identity.getProduct() ).append(" Active Event List").toString();
    /** Copyright string to send to About Box **/
    static String COPYRIGHT_STRING = "Copyright (C) 1994,2003, Example Corp.";
    /** Licence string to send to About Box **/
    static String LICENCE_STRING = new StringBuffer().append( "Licence Version: " ).append( Identity.getLicenceVersion() ).toString();
    /** Licence Vendor string to send to About Box **/
    static String LICENCE_VENDOR = new StringBuffer().append( "Licence Vendor: " ).append( Identity.getVendor() ).toString();
    /** JClass version label **/
    static String JCLASS_VERSION = "JClass Version: ";

    // edit menu items
    /** <b>resource file: </b><i>Filters..</i> **/
	static String EDIT_FILTERS_STRING = "Filters..";
    /** <b>resource file: </b><i>Edit Filters..</i> **/
    static String EDIT_FILTERS_TOOLTIP_STRING = "Edit Filters..";
    /** <b>resource file: </b><i>Edit Filter..</i> **/
    static String EDIT_CURRENT_FILTER_STRING = "Edit Filter..";
    /** <b>resource file: </b><i>Edit Current Filter</i> **/
    static String EDIT_CURRENT_FILTER_TOOLTIP_STRING = "Edit Current Filter";
    /** Edit filters menu mnemonic **/
	static char EDIT_FILTERS_MNEMONIC = 'f';
    /** <b>resource file: </b><i>resources/filter.gif</i> **/
    static String FILTER_ICON_STRING = "resources/filter.gif";

    /** <b>resource file: </b><i>Views..</i> **/
	static String EDIT_VIEWS_STRING = "Views..";
    /** <b>resource file: </b><i>Edit Views..</i> **/
	static String EDIT_VIEWS_TOOLTIP_STRING = "Edit Views..";
    /** <b>resource file: </b><i>Edit Current View..</i> **/
	static String EDIT_CURRENT_VIEW_STRING = "Edit Current View..";
    /** <b>resource file: </b><i>Edit Current View</i> **/
	static String EDIT_CURRENT_VIEW_TOOLTIP_STRING = "Edit Current View";
	/** <b>resource file: </b><i>Tool Information</i> **/
    static String TOOL_INFORMATION_STRING = "Tool Information";
    /** Edit views menu mnemonic **/
	static char EDIT_VIEWS_MNEMONIC = 'v';
    /** <b>resource file: </b><i>resources/view.gif</i> **/
    static String VIEW_ICON_STRING = "resources/view.gif";

    /** Read only user string**/
    private static final String READ_ONLY_USER ="READ_ONLY";

    /** Combo box containing the filters **/
    protected JComboBox _filterCombo = null;
    /** A HashMap with key at 22 and value over 22 **/
    protected HashMap longFilter = null;
    /** A HashMap with key at 22 and value over 22 **/
    protected HashMap longView = null;
    /** Combo box containing the views **/
    protected JComboBox _viewCombo = null;
    /** Combo box containing the data sources **/
    protected JComboBox _dataSourceCombo = null;
    /** Name of the currently selected filter**/
    protected String _currentFilterName = null;
    /** Name of the currently selected view **/
    protected String _currentViewName = null;
    /** The standard width of a button **/
    protected static int BUTTON_WIDTH = 28;
    /** The standard height of a button **/
    protected static int BUTTON_HEIGHT = 28;
    /** Filter action listener **/
    protected FilterViewActionListener _filterViewActionListener = null;
    
    private static boolean _tepClient = false;
    private static boolean _tepClientConnectedToWebtop = false;

    /** flag for older version of TEP-AEL **/
    private static boolean _tepVersion2 = false;
    private static AppletContext _ac = null;
    /** Container for this AEL, used for the ITM functionality **/
    private Applet _tepApplet = null;
    /** client hostname **/
    public static String _hostname = "localhost";

    public static int _port = 8080;
    public static String _urlBase = "http://" + _hostname+":8080";

    /**
     * The url string constructed using the host and port preferences
     **/
    public static String _urlString = _urlBase+"/classes/";

    /** Hashtable of params needed by TEP-AEL **/
    public Hashtable _aelParams = null;
    /** TEP debug flag **/
    private boolean tepDebug = true;
    /** No argument  constructor **/
    public AEL() {}

    /**
     * Constructor.
     *  @param  hostname name of host on which netcool desktop runs
     *  @param  port     port number of netcool desktop
     */
    public AEL(String hostname, int port)
    {
	// Sets the static host, port and URLs, so the values apply to every AEL in this class loader,
	// not just this instance.
	ClientLogger.log(3,"AEL", "constructor", "started");

	_hostname = hostname;
	_port = port;
	// Unlike the static default, this base takes its protocol from AELLoginBase. _urlString here
	// has no trailing slash.
	_urlBase = AELLoginBase.getProtocol() + "://" + _hostname+":"+_port;
	_urlString = _urlBase+"/classes";

	ClientLogger.log(3,"AEL", "constructor", "ended");
    }

    public static boolean isTepClient()
    {
	return _tepClient;
    }

    public static boolean isTepClientConnectedToWebtop()
    {
	return _tepClientConnectedToWebtop;
    }

    /**
     * Called by the applet viewer, this method performs all initialisation required
     * such as initialising configuration parameters provided by the server
     *
     * This method loads entities, filters and other server side configuration data
     * The method is called after the applet drawing area is made visible
     * by the applet viewer.
     */
    public void init() {
	ClientLogger.log(3,"AEL","init", "started.");
	String prependURI = null;
	URL url = null;
	String language = null;
	String country = null;
	String variant = null;
    // applet debug level to debug log level

    applyDebugSettings();

    ClientLogger.log(3,"AEL","init", "Checking TEPClient parameter.");

    String tepClientParam = getParameter("TEPClient");

    // Only the exact lower-case string "true" makes this a TEP client here. setParameter also sets
    // the flag on its first call.
    if((tepClientParam != null) && tepClientParam.equals("true"))
    {
	_tepClient = true;
	_tepClientConnectedToWebtop = true;
    }
    else
    {
	ClientLogger.log(3,"AEL","init", "Not a TEP client!");
    }

    if(isTepClient())
    {
	try
	{
	    // TEP clients take their base URL from the static _urlString, which the (hostname, port)
	    // constructor sets. Normal applets use their code base.
	    url = new URL(_urlString);

	    ClientLogger.log(3,"AEL", "init", "(TepClient="+isTepClient()+") set return url="+url);
	}
        catch(Exception e)
	{
	    e.printStackTrace();
	}
    }
    else
    {
	url = getCodeBase();
    }

    ClientLogger.log(3,"AEL","init", "(TepClient="+isTepClient()+") set return url="+url);

	prependURI = AppletUtils.getURIPrefix(this);

	// locale
	language = getParameter("locale-language");
	country = getParameter("locale-country");
	variant = getParameter("locale-variant");

	// A locale is set only when both language and country are given. Otherwise the US English
	// default below is used.
	if(language != null && (!language.equals("")) && country != null && (!country.equals(""))) {
	    if (variant != null && !"".equals(variant))
	    {
		_locale = new Locale(language, country, variant);
		this.setLocale(_locale);
	    } else {
		_locale = new Locale(language, country);
		this.setLocale(_locale);
	    }
	    try {
		// System properties can be rejected by a security manager; a failure is logged and the
		// locale already set on the applet still applies.
		System.setProperty("user.language", language);
		System.setProperty("user.region", country);
	    } catch (Exception e) {
		ClientLogger.logException(e);
	    }
	}


	// If no locale has been set, default to US English.
	if(_locale == null) {
	    _locale = new Locale("en", "US");
	}


	ClientLogger.log(3,"AEL","init","Just before calling CommunicationManager.getInstance(url, prependURI): url = "+url+" AND prependURI= "+prependURI);

	_communicationManager = CommunicationManager.getInstance(url, prependURI);
	String cookie = getParameter("Set-Cookie");

	_communicationManager.setCookie(cookie);

	ClientLogger.log(3,"AEL","init", "Set-Cookie = "+cookie);

	// setup the user interface text according to users current locale directory.
	initialiseResources();
	ClientLogger.log(3,"AEL","init", "passed initialiseResources");

    initAllSingletons();
    ClientLogger.log(3,"AEL","init", "passed initAllSingletons");

	_preferenceManager = PreferenceManager.getInstance();
	ClientLogger.log(3,"AEL","init", "passed PreferenceManager.getInstance");

	_progressWindow = AELProgressWindow.getInstance(PROGRESS_STRING, InfoMessages.I0001);
	_progressWindow.updateBar(1, "");
	ClientLogger.log(3,"AEL","init", "passed ProgressWindow.getInstance");

	_sessionManager = SessionManager.getInstance(_communicationManager, _preferenceManager, _progressWindow);
	ClientLogger.log(3,"AEL","init", "passed SessionManager.getInstance");

	// The flag stops init from adding this applet twice as a session message listener if init runs
	// again.
	if (!_registeredWithSessionManager) {
	    _sessionManager.addMessageListener(this);
	    _registeredWithSessionManager = true;
	}
	ClientLogger.log(3,"AEL","init", "passed SessionManager.registered");

	_transientEntityRegister = TransientEntityRegister.getInstance(_communicationManager, _progressWindow);
	_transientEntityRegister.addDataListener(this);
	ClientLogger.log(3,"AEL","init", "passed _transientEntityRegister.addDataListener(this);");

	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_number", this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_highest", this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_lowest", this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_metric", this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_distribution_meter", this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_highest_color",  this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_lowest_color", this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_font_name", this);
	_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_font_size", this);
	ClientLogger.log(3,"AEL","init", "passed adding preference change listeners");


	// get what entity we are meant to be displaying
	_entityName = getParameter("EntityName");

	ClientLogger.log(3,"AEL","init", "Entity Displayed = "+_entityName);

	if (_entityName == null) {
	    Object[] args = new Object[] { "EntityName" };
	    String msg = MessageFormat.format(FatalMessages.F0001, args);
	    // Without an entity name there is nothing to show. A fatal message is displayed and init
	    // stops before any manager or UI is created.
	    serverNotResponding(msg);
	    _progressWindow.setVisible(false);
	    return;
	}

	String showFrameParam = null;

	showFrameParam = getParameter("ShowInFrame");

	ClientLogger.log(3,"AEL","init","ShowInFrame = "+showFrameParam);

    if (showFrameParam != null)
        _showInFrame = Boolean.valueOf(showFrameParam).booleanValue();

	// look to see if we have an action url when the page is iconised on the desktop;
        // TEP clients never use one
    if (isTepClient())
    {
      _actionURLString = null;
      _actionURLTarget = null;
    }
    else
    {
      _actionURLString = getParameter("actionurl");
      _actionURLTarget = getParameter("actionurltarget");
    }

	ClientLogger.log(3,"AEL","init", "actionurl = "+_actionURLString+" AND actionurltarget= "+_actionURLTarget);


	// Use the help location of the older version of TEP-AEL
	if(isTepClient() &&  (!getTepAELVersion2()))
	{
	    HelpIDs.HELP_ROOT_DIR = "help/webtop";
	}

	String helpIndex =  url.getProtocol()+"://"+
	    url.getHost()+
	    AppletUtils.getPortString(url, true)+
	    prependURI+"/"+
	    HelpIDs.HELP_ROOT_DIR+"/";
	_helpBroker = HelpBroker.getInstance(getAppletContext(), helpIndex);

	_quickFilterManager = new QuickFilterManager();

	// Create NCW Color Manager
	ClientLogger.log(3,"AEL","init","Creating color mgr");
	_colorManager = ColorManager.getInstance(_communicationManager, _preferenceManager, _progressWindow);
	ClientLogger.log(3,"AEL","init","creating conversion mgr");
	_conversionManager = ConversionManager.getInstance(_communicationManager, _progressWindow, getLocale());

	// TEP clients pass the data source under a different parameter name
	if(this.isTepClient())
	{
	    _dataSource = getParameter("datasource");
	}
	else
	{
	    _dataSource = getParameter("DataSource");
	}


	ClientLogger.log(3,"AEL", "init","DataSource = "+_dataSource);
	// Resync an existing menu manager before registering this data source
	if (_menuManager != null)
	    _menuManager.resync();

	// Create NCW Menu Manager
	ClientLogger.log(3,"AEL","init","creating menu mgr");
	_menuManager = MenuManager.getInstance(_progressWindow);
	ClientLogger.log(3,"AEL","init","calling registerDataSource");
	_menuManager.registerDataSource(_dataSource);

	// force a resync so we can create alert and tools menus
	_menuManager.resync();



	// Create NCW View Manager
	ClientLogger.log(3,"AEL","init","create view mgr");
	_viewManager = ViewManager.getInstance(_communicationManager, _progressWindow);
	// Create NCW Entity Manager
	ClientLogger.log(3,"AEL","init","Create entity mgr");

	_entityManager = EntityManager.getInstance(_communicationManager, _progressWindow);

	try
	{
	    // A missing or invalid RefreshMode is ignored and the entity manager keeps its default. In
	    // the TEP branch a missing key gives parseInt null, which also throws
	    // NumberFormatException.
	    int refreshMode = 0;
	    if(_tepClient)
	    {
	       refreshMode = Integer.parseInt((String)_aelParams.get("RefreshMode"));
	    }
        else
	    {
           refreshMode = Integer.parseInt(getParameter("RefreshMode"));
	    }
	    _entityManager.setRefreshMode(refreshMode);
	}
        catch(NumberFormatException ne)
	{
	}

	ClientLogger.log(3,"AEL","init","Create filter mgr");
	_filterManager = FilterManager.getInstance(_communicationManager, _progressWindow);
	_filterManager.resync();

	// Create NCW Tool Manager

	ClientLogger.log(3,"AEL","init","Create tool mgr");

	_toolManager = new ToolManager(this, _conversionManager, _dataSource);
	ClientLogger.log(3,"AEL","init","back from toolmgr const");
	_toolManager.addActionListener(this);
	ClientLogger.log(3,"AEL","init","toolmgr listener addition done");

	// tool menu creation manager
    _ncwMenuMgr = new NCWMenuManager(_dataSource);
    _toolManager.setMenuMgr(_ncwMenuMgr);
     ClientLogger.log(3,"AEL","init","back from NCWMEnumgr and toolmgr.setmenumgr");

        // The returned entity is kept for paint, which draws a warning icon when the entity is
        // missing or its status code is nonzero.
        _entity = _entityManager.addEntityListener(_entityName, _dataSource, this);
        ClientLogger.log(3,"AEL","init","back from entitymgr");

	// spin till the configuration data is loaded up.
	ClientLogger.log(3, "AEL", "init","about to invoke spin resync loop");


	// Blocks init until conversions, menus and colours have been fetched and session validation
	// has ended. There is no timeout, so a server that never answers keeps init here indefinitely.
	while (!_conversionManager.isResynchronized() ||
	       !_menuManager.isResynchronized() ||
	       !_colorManager.isResynchronized() ||
	       _sessionManager.isValidating() ) {
	    if ( !_conversionManager.isResynchronized() )
		ClientLogger.log(1, InfoMessages.I0010);
	    if ( !_menuManager.isResynchronized() )
		ClientLogger.log(1, InfoMessages.I0011);
	    if ( !_colorManager.isResynchronized() )
		ClientLogger.log(1, InfoMessages.I0009);
	    if ( _sessionManager.isValidating() )
		ClientLogger.log(1, InfoMessages.I0002);

	    try {
		// Random sleep of 0 to 2 seconds. Several AEL applets on one page therefore poll the
		// shared managers at staggered times.
		Thread.sleep((long)(Math.random() * 2000));
	    } catch (Exception e) {
		ClientLogger.log(1, "AEL.init() loading config... "+e.getMessage());
	    }

	}

	try
	{
	    //Url from where I am loading the applet
	    String urlString =  url.toString().substring(0,url.toString().indexOf("/classes"));
	    _preferencesWindow = PreferencesWindow.getInstance(_preferenceManager,urlString,getAppletContext());
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}

	_dispatcher = CommandDispatcher.getInstance();
	registerWithDispatcher();

	// now build the gui
	buildUI();

	// Must be set before maybeInitialiseUI, which counts this applet among the initialised AELs on
	// the page.
	_initialised = true;

	maybeInitialiseUI();

	// Create an icon
	_connectionFailedIcon = ResourceManager.loadIcon(this, BAD_CONNECTION_ICON_STRING);
	// Create an icon
	_warningIcon = ResourceManager.loadIcon(this, WARNING_ICON_STRING);

	// get ready to display the image
	_logoIcon = ResourceManager.loadIcon(this, LOGO_ICON_STRING);
    }


    /**
     *
     * Applies the applet debug level and the EDT repaint debugging setting.
     *
     */
    private void applyDebugSettings()
    {
	String debugStr = null;
	String edtDebug = null;

	if(_tepClient)
	{
	    // TEP clients always use debug level 9 and never install the EDT repaint checker, whatever
	    // parameters are passed.
	    debugStr = "9";
	    edtDebug = "false";

	    Utility.setAppletDebug(Integer.parseInt(debugStr));

	    if (Boolean.valueOf(edtDebug).booleanValue())
	    {
		// The EDT debug repaint manager replaces the repaint manager for the whole VM, not just
		// this applet.
		RepaintManager.setCurrentManager(new EDTDebugRepaintManager());
	    }
	}
	else
	{
	    ClientLogger.log(3,"AEL", "applyDebugSettings", "TESTING CONSOLE");

	    // set the applet debug level (controls level of internal debug messages).
	    debugStr = getParameter("DebugLevel");

	    ClientLogger.log(3,"AEL","applyDebugSettings","DebugLevel = "+debugStr);

	    // The DebugLevel parameter takes precedence. The system property is only a fallback, and a
	    // non-numeric value is logged and ignored.
	    if (debugStr == null)
	    {
	      debugStr = System.getProperty("com.velvedex.ncw.applet.debuglevel");
	      ClientLogger.log(3,"AEL","applyDebugSettings","DebugLevel is null: com.velvedex.ncw.applet.debuglevel = "+debugStr);
	    }

	    if (debugStr != null)
	    {
	      try
	      {
		Utility.setAppletDebug(Integer.parseInt(debugStr));
	      }
	      catch (NumberFormatException nfe)
	      {
		ClientLogger.log(0, "AEL", "applyDebugSettings", nfe.toString());
	      }
	    }

	    edtDebug = System.getProperty("com.velvedex.ncw.applet.edtdebug", "false");
	    ClientLogger.log(3,"AEL", "applyDebugSettings", "com.velvedex.ncw.applet.edtdebug = " +edtDebug );

	    if (Boolean.valueOf(edtDebug).booleanValue())
	    {
	      RepaintManager.setCurrentManager(new EDTDebugRepaintManager());
	    }
	}
    }

    /** maybe initialise UI **/
    protected void maybeInitialiseUI() {
	// initialise the user interface once we know all the applets using
	// this codebase on this HTML page have been loaded and initialised.
    if (_tepClient)
    {
      boolean showMonitorTab = false;
      _preferencesWindow.setPaneVisible(PreferencesWindow.MONITOR_PREFERENCES_STRING, showMonitorTab);
      NotifyManager.getInstance();
      NotifyManager.setAppletContext(getAppletContext());
      _entityManager.maybeStartRefreshThread();
      _viewManager.resync();
      // The loop exits as soon as either the view manager or the entity manager reports it is
      // initialised. It does not wait for both.
      while(!_viewManager.isInitialised() && !_entityManager.isInitialised())
	{
	  try {
	    Thread.sleep((long)(Math.random() * 1000));

	    ClientLogger.log(3,"AEL","maybeInitialiseUI", "Looping: _viewManager.isInitialised()="+_viewManager.isInitialised()+", _entityManager.isInitialised()="+_entityManager.isInitialised());

            InfoMessages.println( "I0012", InfoMessages.I0012 );


	    } catch (Exception e) {
	      ClientLogger.log(1, "AEL.init() loading entities and views" + e.getMessage());
	    }
	}


      {
        // add an action listener to a filter & view combo box's
        if ( _filterCombo != null && _viewCombo != null )
          {
	    _filterViewActionListener = new FilterViewActionListener();
	    _filterCombo.addActionListener( _filterViewActionListener );
	    _viewCombo.addActionListener( _filterViewActionListener );

	    if ( _dataSourceCombo != null )
              {
		_dataSourceCombo.addActionListener( _filterViewActionListener );
              }
          }
      }
      _viewManager.fireUpdate();
      _entityManager.fireUpdate();
      _progressWindow.updateBar( 100, InfoMessages.I0017);
      _progressWindow.setVisible(false);
    } else {
      AppletContext ac = getAppletContext();
      Enumeration i = ac.getApplets();
      int numAELApplets = 0;
      int numInitialised = 0;

      // By default the monitor preferences pane is visible.
      boolean showMonitorTab = true;

    // Desktop users skip the enumeration completely. Both counts stay 0, so the UI initialisation
    // below always runs for them.
    if (!_sessionManager.isDesktopUser()) {

	// The monitor pane is made visible if any AEL on the page
	// is shown in a frame, since its monitor then needs configuring.
	//
	showMonitorTab = _showInFrame;

	while (i.hasMoreElements()) {
	  Applet applet = (Applet)i.nextElement();

	  if (applet instanceof AEL) {
	    numAELApplets++;

	    if (((AEL)applet)._initialised)
	      numInitialised++;

	    // If the monitor of any AEL could be visible then make the
	    // Preferences panel show their configurations for them.
	    //
	    if (((AEL)applet)._showInFrame) {
	      showMonitorTab = true;
	      // Breaks on the first framed AEL, so numAELApplets and numInitialised stop counting
	      // there. When a framed applet is found before the end, the equality check below compares
	      // partial counts.
	      break;
	    }
	  }
	}

      }

      // Depending on what's already been decided, make the monitor preferences
      // tab visible or not.
      //
      _preferencesWindow.setPaneVisible(PreferencesWindow.MONITOR_PREFERENCES_STRING,
					showMonitorTab);
      Object[] args = new Object[]{ new Integer(numAELApplets), new Integer(numInitialised)};

      Utility.appletDebug(0, "D0003", DebugMessages.D0003, args);

      // Initialise the UI when all the AEL applets have been loaded.
      //
      if (numInitialised == numAELApplets) {
	NotifyManager.getInstance();
	NotifyManager.setAppletContext(getAppletContext());
	_entityManager.maybeStartRefreshThread();

	// by this point, we know views, entities are available on the server, to sync them up
	_viewManager.resync();

	// Same loop as the TEP branch: it stops once either manager is initialised. The sleep is
	// random, 0 to 1 second.
	while(!_viewManager.isInitialised() && !_entityManager.isInitialised())
	  {
	    try {
			Thread.sleep((long)(Math.random() * 1000));
			InfoMessages.println( "I0012", InfoMessages.I0012 );
		    } catch (Exception e) {
			ClientLogger.log(1, "AEL.init() loading entities and views" + e.getMessage());
		    }
	  }


	// add an action listener to a filter & view combo box's
	if ( _filterCombo != null && _viewCombo != null ) {
	    _filterViewActionListener = new FilterViewActionListener();
	    _filterCombo.addActionListener( _filterViewActionListener );
	    _viewCombo.addActionListener( _filterViewActionListener );

	    if ( _dataSourceCombo != null ) {
		_dataSourceCombo.addActionListener( _filterViewActionListener );
	    }
	}

	_viewManager.fireUpdate();
	_entityManager.fireUpdate();
	_progressWindow.updateBar( 100, InfoMessages.I0017);
	
	_progressWindow.setVisible(false);
      }
    }
  }

    /**
     * Constructs and layout the whole UI of the applet
     * 
     */
    protected void buildUI() {

	Container container = getContentPane();
	container.setLayout(new BorderLayout());

	URL url = null;

	if(isTepClient())
	{
	  try
	  {
	    url = new URL(_urlString);
	  }
	  catch(Exception e)
	  {
	    e.printStackTrace();
	  }
	}
	else
	{
	  url = getCodeBase();
	}

	String title = getTitleText();

	_eventPanel = new EventPanel(_toolManager, _quickFilterManager, _conversionManager, _colorManager, _menuManager, _entityManager, _viewManager, _dataSource);
	_eventPanel.setEntityDataSource(_entityName, _dataSource);

	_showToolBar = _preferenceManager.addBooleanPreferenceListener("ael_user_properties_show_toolbar", this);
	_toolBar = buildToolBar();
	_toolBar.setVisible(_showToolBar);

	// build the menu.
	buildMenu();
	_menuManager.addDataListener(this);

	// the lower summary bar showing currently selected rows vs total
	_summaryBar = new SummaryBar(_quickFilterManager,
				     _preferenceManager,
				     _colorManager,
				     _conversionManager,
				     _dataSource);
	_entityManager.addEntityListener(_entityName, _dataSource, _summaryBar);

	_statusBar = new StatusBar(3);
	_statusBar.setText(InfoMessages.I0021);
	_statusBar.setPaneWidth(0, 400);
	//Set the username to the second pane
	_statusBar.setText(_sessionManager.getUsername(), 1);

	_statusBar.setText(url.getHost()+AppletUtils.getPortString(url, true), 2);

	// register status bar as listener to server messages
	// connection info etc...
	_entityManager.addEntityMessageListener(_entityName, _dataSource, _statusBar);
	_entityManager.addMessageListener(_statusBar);
	_colorManager.addMessageListener(_statusBar);

	// messages when conversions are added or removed
	_conversionManager.addMessageListener(_statusBar);
	_menuManager.addMessageListener(_statusBar);

	// Show in status bar when tool executed
	_toolManager.addMessageListener(_statusBar);

	// messages for quick filters
	_eventPanel.addMessageListener(_statusBar);
	// Show Progress
	ProgressMessageDespatcher.getInstance().addMessageListener(_statusBar);

	JPanel statusPanel = new JPanel();
	statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
	statusPanel.add(_summaryBar);
	statusPanel.add(_statusBar);

	// if showing in a frame, then need to place components accordingly
	if (_showInFrame) {
	    _frame = new AELFrame(title);

	    _frame.getContentPane().setLayout(new BorderLayout());
	    JPanel topPane = new JPanel(new BorderLayout());


	    //If a tep client do not display menu
	    if(!isTepClient())
	    {
		topPane.add(_menuBar, BorderLayout.NORTH);
	    }

	    // In a frame the toolbar sits below the menu bar. A TEP client gets no menu bar at all.
	    topPane.add(_toolBar, BorderLayout.CENTER);

	    _frame.getContentPane().add(topPane, BorderLayout.NORTH);
	    _frame.getContentPane().add(_eventPanel, BorderLayout.CENTER);
	    _frame.getContentPane().add(statusPanel, BorderLayout.SOUTH);

	    // set the icon
	    try {
		Icon icon = ResourceManager.loadIcon(this, EVENT_LIST_ICON_STRING);

		if ( icon != null ) {
		    _frame.setIconImage(((ImageIcon)icon).getImage());
		}
	    } catch (Exception e) {
		ClientLogger.log(0, "AEL.buildUI() failed to set frame icon.");
	    }

	    // To receive an event when quick filters
	    // are changed; frame will change its title accordingly
	    _quickFilterManager.addMessageListener((AELFrame)_frame);

	    // if user_properties_eventlist_width preference is set specify its width
	    int width = _preferenceManager.getIntegerValue("ael_user_properties_eventlist_width");
	    // if user_properties_eventlist_height preference is set specify its height
	    int height = _preferenceManager.getIntegerValue("ael_user_properties_eventlist_height");

	    // ensure window size is not too small
	    int minwidth = 300;
	    int minheight = 200;

	    // Preferred sizes below 300x200, including an unset 0, are raised to those minimums. For
	    // example, width 120 becomes 300.
	    width = width > minwidth ? width : minwidth;
	    height = height > minheight ? height : minheight;

	    _frame.setSize(width, height);

	    // center the window
	    CenterParc.centerOnScreen(_frame);

		// The label shown by the monitor can be set by a parameter.
		//
		String metricLabel = null;

		if(_tepClient)
		{
			metricLabel = (String)_aelParams.get("MetricLabel");
		}
		else
		{
			metricLabel = getParameter("MetricLabel");
		}

		if ( metricLabel == null ) {
			metricLabel = "Metric:";
		}
	    // put the monitor panel in the content pane.
	    _monitor = new MonitorPanel(_dataSource, _preferenceManager, _colorManager, _conversionManager,_entityManager,
					metricLabel);
	    _monitor.setEntityDataSource(_entityName, _dataSource);
	    _monitor.addActionListener(this);
	    _monitor.addMouseListener(new MonitorMouseAdapter());
	    // A framed AEL shows only its monitor panel in the page. The full event list lives in the
	    // separate frame, and clicking the monitor opens it.
	    container.add(_monitor, BorderLayout.CENTER);
	} else {

	    JPanel topPane = new JPanel(new BorderLayout());
	    // Create an in-place title bar
	    _inPlaceTitleBar = new 	JLabel(" " + title);
	    _inPlaceTitleBar.setOpaque(true);
	    // Darkening and brightening the background twice each way gives the in-place title bar
	    // contrast with any page colour.
	    _inPlaceTitleBar.setBackground(getBackground().darker().darker());
	    _inPlaceTitleBar.setForeground(getBackground().brighter().brighter());

	    topPane.add(_inPlaceTitleBar, BorderLayout.NORTH);

	    // To receive an event when quick filters
	    // are changed; title bar will change accordingly
	    _quickFilterManager.addMessageListener(new MessageListener(){
		    public void messageReceived(MessageEvent me) {
			_inPlaceTitleBar.setText(" " + getTitleText() + me.getMessage());
		    }
		});

 	    //If a tep client do not display menu
 	    if(!isTepClient())
	    {
	      topPane.add(_menuBar, BorderLayout.CENTER);
	    }


	    topPane.add(_toolBar, BorderLayout.SOUTH);

	    JPanel mainPane = new JPanel(new BorderLayout());
	    mainPane.setBorder(BorderFactory.createLineBorder(Color.black));
	    mainPane.add(topPane, BorderLayout.NORTH);
	    mainPane.add(_eventPanel, BorderLayout.CENTER);
	    mainPane.add(statusPanel, BorderLayout.SOUTH);

	    container.add(mainPane, BorderLayout.CENTER);
	}

	validate();

	try
	{
	  //retrycount - number of times the eventlist tries to sync with dataserver on failure to update eventdata
	  //before displaying error icon
	  int retrycount = 0;
	  if(_tepClient)
	 {
	      retrycount = Integer.parseInt((String)_aelParams.get("UpdateRetryCount"));
	 }
	  else
	 {
  	     retrycount = Integer.parseInt(getParameter("UpdateRetryCount"));
	 }

	      _eventPanel.setMaxDataSourceErrorCount(retrycount);
	      ClientLogger.log(2,"UpdateRetryCount:"+retrycount);
	    }
	    catch(Exception e)
	    {
	    }
    }

    /**
     * Called by the applet viewer to inform this applet that it has been started or
     * restarted. Only formats the start message.
     */
    public void start() {

	Object[] args = new Object[] { _entityName };
    // The formatted message is discarded, so start has no visible effect.
    MessageFormat.format(InfoMessages.I0030, args);
    }


    /** Called by the applet viewer to inform this applet that it should
     * stop its execution. Only formats the stop message.
     */
    public void stop() {

	Object[] args = new Object[] { _entityName };
    // As with start, the formatted message is discarded.
    MessageFormat.format(InfoMessages.I0031, args);
    }

    /**
     * Clean up after the class.
     * It will help get rid of memory leaks.
     */

    public void destroy() {


	Utility.appletDebug(0, "D0002", DebugMessages.D0002);

	if (_preferenceManager != null) {
	    // The toolbar preference listener was registered through addBooleanPreferenceListener in
	    // buildUI, and it is removed here together with the monitor keys added in init.
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_show_toolbar", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_number", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_highest", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_lowest", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_metric", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_distribution_meter", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_highest_color", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_lowest_color", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_font_name", this);
	    _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_font_size", this);
	}

	if (_menuManager != null)
	    _menuManager.removeDataListener(this);

	if (_frame != null) {
	    _quickFilterManager.removeMessageListener((AELFrame)_frame);
	    _frame.dispose();
	    _frame = null;
	}

	if (_eventPanel != null)
        {
            // Assumes the managers still exist whenever the event panel does. The managers are
            // static and destroy never clears them.
            _menuManager.removeDataListener(_eventPanel);
            _conversionManager.removeDataListener(_eventPanel);
            _viewManager.removeViewListener(_entityName, _eventPanel);
	    _eventPanel.dispose();
	} _eventPanel = null;

	if ( _monitor != null ) {
	    _monitor.dispose();
	}
	_monitor = null;

	if ( _summaryBar != null ) {
	    _entityManager.removeEntityListener( _entityName, _dataSource, _summaryBar );
	    _summaryBar.dispose();
	}
	_summaryBar = null;

	if ( _statusBar != null ) {
		_entityManager.removeMessageListener(_statusBar);
		_colorManager.removeMessageListener(_statusBar);
		_conversionManager.removeMessageListener(_statusBar);
		_menuManager.removeMessageListener(_statusBar);
		_toolManager.removeMessageListener(_statusBar);
		ProgressMessageDespatcher.getInstance().removeMessageListener( _statusBar );
		_statusBar = null;
	}

	if ( _entityManager != null && _entityName != null) {
	    _entityManager.removeEntityListener( _entityName, _dataSource, this);
	}
	_entityName = null;

	_toolManager = null;

	if ( _filterViewActionListener != null )
            {
                _filterViewActionListener.destroy();
            }
	_filterViewActionListener = null;

	_quickFilterManager = null;

	_alertsMenu = null;

	if ( _transientEntityRegister != null ) {
	    _transientEntityRegister.removeDataListener(this);
	}

	if (_dispatcher != null) {
	    _dispatcher.removeHandler("resync all", this);
	}

	// Runs unconditionally. If init returned early, before the menu manager existed, this throws
	// NullPointerException.
	_menuManager.deregisterDataSource(_dataSource);
    }

    /** Convenience method to create a button on the toolbar
     *
     * @param actionCommand  The action command on buttons associated with this button
     * @param actionListeners The action listener added the the button command
     * @param tooltip        The tooltip for the button
     * @param iconName       The button icon
     * @param selectedIconName The button selected icon
     * @param type           1 for a toggle button, otherwise a plain button
     *
     * @return the AbstractButton  the button built with the respective params
     */
    protected AbstractButton createButton(String actionCommand, ActionListener[] actionListeners,
					  String tooltip,
					  String iconName,
					  String selectedIconName,
					  int type) {
	Icon        icon = null;
	AbstractButton btn   = null;
	Dimension size = new Dimension( BUTTON_WIDTH, BUTTON_HEIGHT );
	// Type 1 gives a toggle button whose selected state carries freeze or select-all state. Any
	// other value gives a plain push button.
	if ( type == 1 ) {
	    btn = new JToggleButton();
	}
	else {
	    btn = new JButton();
	}

	if ( iconName != null ) {
	    icon = ResourceManager.loadIcon(this, iconName);
	    btn.setIcon(icon);
	}
	if ( selectedIconName != null ) {
	    icon = ResourceManager.loadIcon(this, selectedIconName);
	    btn.setSelectedIcon(icon);
	}
	// Listeners are added in array order, so the select-all button notifies the event panel before
	// this applet.
	for ( int i = 0;i < actionListeners.length; i++ ) {
	    btn.addActionListener(actionListeners[i]);
	}
	btn.setActionCommand(actionCommand);
	btn.setToolTipText(tooltip);

	btn.setPreferredSize( size );
	return btn;
    }

    /**
     * Util method that determines if this user has a user profile that allows it to use
     * Filters and Views within AEL.
     * This is based on the _sessionManager filter and view profile read at startup time.
     *
     * @return true if this user can use filters and views... false otherwise
     */
    private boolean canUseFiltersAndViews() {
		if (_sessionManager.userCanUseFiltersAndViews()) {
		    return true;
		}

		return false;
    }

    /** Build the toolbar for the event browser app.
     * The tool bar makes use of he resource to set the tool tip text.
     *
     * @return JToolBar the JToolbar
     */
    protected JToolBar buildToolBar() {

	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);
	// Refresh
	ActionListener[] actionListeners = { _entityManager };
	toolBar.add( createButton(Resources.REFRESH_STRING, actionListeners,
				  REFRESH_TOOLTIP_STRING, REFRESH_ICON_STRING, null, 0) );

	// Freeze
	actionListeners = new ActionListener[]{ this };
	_freezeBtn = createButton(FREEZE_STRING,
				  actionListeners,
				  FREEZE_TOOLTIP_STRING,
				  FREEZE_ICON_STRING,
				  FREEZE_SELECTED_ICON_STRING,
				  1);
	toolBar.add(_freezeBtn);

	toolBar.addSeparator();


	// select all
	// 	only add if user pref says they can allow selection
	boolean allowSelect = _preferenceManager.getBooleanValue("ael_user_properties_allow_select");
	if (allowSelect) {
	    actionListeners = new ActionListener[]{ _eventPanel, this };
	    _selectAllBtn = createButton(SELECT_ALL_STRING,
					 actionListeners,
					 SELECT_ALL_TOOLTIP_STRING,
					 SELECT_ALL_ICON_STRING,
					 SELECT_ALL_SELECTED_ICON_STRING,
					 1);

	    toolBar.add(_selectAllBtn);
	}
	// TEP clients get a copy button when row selection is allowed
	if(isTepClient() && allowSelect)
	{
	    actionListeners = new ActionListener[]{ _eventPanel };
	    AbstractButton btn = createButton(Resources.COPY_STRING,
					      actionListeners,
					      Resources.COPY_TOOLTIP_STRING,
					      Resources.COPY_ICON_STRING,
					      Resources.COPY_ICON_STRING,
					      0);
	    toolBar.add(btn);
	}
	// find in eventlist
	actionListeners = new ActionListener[]{ _eventPanel };
	toolBar.add( createButton(Resources.FIND_STRING, actionListeners,
				  FIND_TOOLTIP_STRING, Resources.FIND_ICON_STRING, null, 0) );

	//include preferences icon if preferences flag is valid
	if(isTepClient())
	{
	  boolean editPreferences = _preferenceManager.getBooleanValue("ael_user_properties_show_preferences");
	  if (editPreferences)
	  {
	      actionListeners = new ActionListener[]{ this };
	      AbstractButton btn = createButton(Resources.PREFERENCES_STRING,
						actionListeners,
						Resources.PREFERENCES_TOOLTIP_STRING,
						Resources.PREFERENCES_ICON_STRING,
						Resources.PREFERENCES_ICON_STRING,
						0);
	      toolBar.addSeparator();
	      toolBar.add(btn);
	  }
	}


	toolBar.addSeparator();

	Dimension maxComboSize = new Dimension( 250, BUTTON_HEIGHT );

	// add a combo box of data sources so user can select desired
	// filters
	// The data sources are picked from the list passed to us by the HTML page,
	// as a comma separated list.
	//
	String dataSourceNames = null;

	if(_tepClient)
	{
	    dataSourceNames = null;
	}
	else
	{
		dataSourceNames = getParameter("datasourcenames");
	}
	ClientLogger.log(3,"AEL", "buildToolBar", "dataSourceNames = "+dataSourceNames);


 	if (dataSourceNames != null) {

 	    StringTokenizer st = new StringTokenizer(dataSourceNames, ",");
 	    Vector dataSources = new Vector();

 	    while(st.hasMoreTokens()) {
 		dataSources.add(st.nextToken());
 	    }

 	    // The data source combo appears only when more than one name is listed. A single data
 	    // source needs no choice.
 	    if (dataSources.size() > 1) {
 		_dataSourceCombo = new JComboBox(dataSources);
 		_dataSourceCombo.setMaximumSize(maxComboSize);
 		_dataSourceCombo.setSelectedItem(_dataSource);
 		// add the action listener
 		_dataSourceCombo.addActionListener(this);

 		toolBar.add(_dataSourceCombo);
 		toolBar.addSeparator();
 	    }
 	}


	if (_sessionManager.isDesktopUser() && canUseFiltersAndViews()) {

	  // filters
	  if (_sessionManager.userCanEditFilters()) {
	    actionListeners = new ActionListener[]{ this };
	    toolBar.add(createButton(EDIT_CURRENT_FILTER_STRING, actionListeners,
	                             EDIT_CURRENT_FILTER_TOOLTIP_STRING, FILTER_ICON_STRING, null, 0));
	  }

	  // Create combo box to store filters
	  _filterCombo = new JComboBox();
	  _filterCombo.setMaximumSize( maxComboSize );
	  String []filters = _filterManager.getFilters();
	  if (filters == null) {
	      _filterCombo.setSelectedIndex( -1 );
	      _filterCombo.setEnabled(false);
	  } else {
	      // Replaces the whole map rather than adding to it, so short keys from an earlier load
	      // never linger.
	      longFilter = new HashMap<String, String>();

	      for (int i = 0; i < filters.length; i++) {
		  // Names longer than 22 characters are cut to 22 for display, and the map records the
		  // full name under the short key. Two long names sharing their first 22 characters
		  // collide, and the later one wins.
		  if (filters[i].length() > 22) {
		      String value = filters[i];

		      filters[i] = filters[i].substring(0, 22);
		      longFilter.put(filters[i], value);
		  }
	      }

	      ComboBoxModel fdm = new DefaultComboBoxModel( filters );
	      _filterCombo.setModel( fdm );
	      _filterCombo.setEnabled(true);
	  }

	// This local variable shadows the _currentFilterName field, so the field stays null after the
	// toolbar is built.
	String _currentFilterName = null;
	if(_tepClient)
	{
	  _currentFilterName = (String)_aelParams.get("FilterName");
	} else {
	    _currentFilterName = getParameter("FilterName");
	}

	// The requested filter is selected by its 22-character prefix when it is one of the long
	// names, matching what the combo displays.
	if(longFilter != null && longFilter.containsValue(_currentFilterName)) {
	    _filterCombo.setSelectedItem(_currentFilterName.substring(0, 22));
	} else {
	    _filterCombo.setSelectedItem( _currentFilterName );
	}

	  toolBar.add( _filterCombo );
	  toolBar.addSeparator();

	  // views
	  if (_sessionManager.userCanEditViews()) {
	    actionListeners = new ActionListener[]{ this };
	    toolBar.add(createButton(EDIT_CURRENT_VIEW_STRING, actionListeners,
	                             EDIT_CURRENT_VIEW_TOOLTIP_STRING, VIEW_ICON_STRING, null, 0));
	  }

	  // Create combo box to store views
	  _viewCombo = new JComboBox();
	  _viewCombo.setMaximumSize( maxComboSize );
	  String []views = _viewManager.getUserViews();
	  longView = new HashMap<String, String>();

	  // Same 22-character shortening as for filters. getUserViews must not return null, or this
	  // loop throws.
	  for (int i = 0; i < views.length; i++) {
	      if (views[i].length() > 22) {
		  String value = views[i];

		  views[i] = views[i].substring(0, 22);
		  longView.put(views[i], value);
	      }
	  }

	  DefaultComboBoxModel vdm = new DefaultComboBoxModel( views );
	  _viewCombo.setModel( vdm );

	  // if there is a view name passed to us add it to combo-box
	  if(_tepClient)
	  {
	    _currentViewName = (String)_aelParams.get("ViewName");
	  } else {
	      _currentViewName = getParameter("ViewName");
	  }

	  if (_currentViewName != null) {
	      if(longView != null && longView.containsValue(_currentViewName)) {
		  _viewCombo.setSelectedItem(_currentViewName.substring(0, 22));
	      } else {
		  _viewCombo.setSelectedItem(_currentViewName);
	      }
	  } else {
	      _viewCombo.setSelectedItem(null);
	  }

	  toolBar.add( _viewCombo );
	  toolBar.addSeparator();
	}

	// Help
	actionListeners = new ActionListener[]{ this };
	toolBar.add(
          createButton(HELP_TASK_STRING, actionListeners,
                            HELP_TOOLTIP_STRING, HELP_ICON_STRING, null, 0) );


	return toolBar;
    }

    /** build the menubar.
     * <p>
     * The Alerts and Tools menus are rebuilt from the server tool and menu definitions;
     * their tools are disabled for a user of the read only type.
     */

    protected void buildMenu() {

	// Reuses the existing menu bar so its position in the layout is kept when menus are rebuilt.
	if (_menuBar != null) {
	    _menuBar.removeAll();
	} else {
	    _menuBar = new JMenuBar();
	}

	JMenu fileMenu = new JLightWeightMenu(FILE_STRING);
	fileMenu.setMnemonic(FILE_MNEMONIC);

	// only enable close if we are being show in a frame.
	JMenuItem mi = SmartMenu.createMenuItem(CLOSE_STRING,
						CLOSE_MNEMONIC,
						null,
						CLOSE_STRING,
						this,
						0,
						false,
						115,
						2);
	mi.setEnabled(_showInFrame);
	fileMenu.add( mi );

	_menuBar.add(fileMenu);

	// Edit Menu
	//
	boolean allowSelect     = _preferenceManager.getBooleanValue("ael_user_properties_allow_select");
	boolean editPreferences = _preferenceManager.getBooleanValue("ael_user_properties_show_preferences");
	boolean isDesktopUser   = _sessionManager.isDesktopUser();

	boolean editFilters     = _sessionManager.userCanEditFilters();
	boolean editViews       = _sessionManager.userCanEditViews();

	JMenu editMenu = new JLightWeightMenu(EDIT_STRING);
	editMenu.setMnemonic(EDIT_MNEMONIC);


	  // If the user can't allow row selection then leave out the copy and selection options.
        if ( allowSelect )
          {
                try
                  {
                    // Copy is offered only when no security manager is blocking access to the
                    // system clipboard. A failed check just leaves Copy out.
                    if (!ClipboardTransferer.securityManagerIsActive())
                      {
                        editMenu.add( SmartMenu.createMenuItem(Resources.COPY_STRING, Resources.COPY_MNEMONIC,
                                                               null, Resources.COPY_STRING, _eventPanel,
                                                               0, false, 67, 2) );

                        editMenu.addSeparator();
                      }
                  }
                catch (Exception e)
                  {
                    ClientLogger.logException( e );
                  }

            editMenu.add( SmartMenu.createMenuItem(SELECT_ALL_STRING, SELECT_ALL_MNEMONIC,
                                                   null, SELECT_ALL_STRING, this, 0, false, 83, 2) );

            editMenu.add( SmartMenu.createMenuItem(DESELECT_ALL_STRING, DESELECT_ALL_MNEMONIC,
                                                   null, DESELECT_ALL_STRING, this, 0, false, 69, 2) );
          }

	  // Add the filter and view options if this is a desktop user.. otherwise they don't have permission
	  if (isDesktopUser && canUseFiltersAndViews() && (editFilters || editViews))
	    {
	      editMenu.addSeparator();

	      if (editFilters)
		{
		  editMenu.add( SmartMenu.createMenuItem(EDIT_FILTERS_STRING, EDIT_FILTERS_MNEMONIC,
							 null, EDIT_FILTERS_STRING, this, 0, false, 70, 2) );
		}
	      if (editViews)
		{
		  editMenu.add( SmartMenu.createMenuItem(EDIT_VIEWS_STRING, EDIT_VIEWS_MNEMONIC,
							 null, EDIT_VIEWS_STRING, this, 0, false, 86, 2) );
		}
	    }

      if(editPreferences)
      {
          if(allowSelect)
          {
              editMenu.addSeparator();
          }
	  editMenu.add( SmartMenu.createMenuItem(Resources.PREFERENCES_STRING, Resources.PREFERENCES_MNEMONIC,
						 null, Resources.PREFERENCES_STRING, this,
						 0, true, 80, 1) );
      }



	_menuBar.add( editMenu );

	// View Menu

	// freeze the current ael and all other ael applets
	JMenu viewMenu = new JLightWeightMenu(Resources.VIEW_STRING);
	viewMenu.setMnemonic(Resources.VIEW_MNEMONIC);

	// refresh event data
	mi = SmartMenu.createMenuItem(Resources.REFRESH_STRING,
				      Resources.REFRESH_MNEMONIC,
				      null,
				      Resources.REFRESH_STRING,
				      _entityManager,
				      0,
				      false,
				      82,
				      2);

	viewMenu.add(mi);
	// freeze the current ael
	_freezeMenuItem = SmartMenu.createMenuItem(FREEZE_STRING,
						   FREEZE_MNEMONIC,
						   null,
						   FREEZE_STRING,
						   this,
						   1,
						   false,
						   90,
						   2);
	viewMenu.add(_freezeMenuItem);

	// freeze all the ael
	_freezeAllMenuItem = SmartMenu.createMenuItem(FREEZE_ALL_STRING,
						      FREEZE_ALL_MNEMONIC,
						      null,
						      FREEZE_ALL_STRING,
						      this,
						      1,
						      false,
						      70,
						      2);
	viewMenu.add(_freezeAllMenuItem);

	// find in eventlist
	viewMenu.addSeparator();
	viewMenu.add( SmartMenu.createMenuItem(Resources.FIND_STRING,
					       FIND_MNEMONIC,
					       null,
					       Resources.FIND_STRING,
					       _eventPanel, 0,
					       false, 70,
					       3) );

	_menuBar.add( viewMenu );

	// Alerts & Tools (built dynamically based on server tool and menu definitions)
	    	if (this._alertsMenu != null)
	    	{
	    		// The previous Alerts menu is handed back to the menu manager before a new one is
	    		// built, because buildMenu runs again on every menu data event.
	    		_ncwMenuMgr.discardMenu(this._alertsMenu);
	    	}				

			
			boolean isMenuForGoWithEventList = true;

			String userType = _preferenceManager.getStringValue("ael_user_type");
			// Throws NullPointerException when the ael_user_type preference is absent. Read-only
			// users get menus with tools disabled.
			boolean allowTools = !userType.equals(READ_ONLY_USER);

			_alertsMenu = _ncwMenuMgr.getMenu( "alerts", _toolManager, _eventPanel, isMenuForGoWithEventList, allowTools, isTepClient() );
			if (_alertsMenu != null)
			{
				_menuBar.add(_alertsMenu);
			}

				//TOOLS	
			if (this._toolsMenu != null)
	    	{
	    		_ncwMenuMgr.discardMenu(this._toolsMenu);
	    	}
			
		isMenuForGoWithEventList = true;
		// This local variable shadows the _toolsMenu field. The field stays null, so the discard
		// above never runs for the Tools menu.
		JMenu _toolsMenu = _ncwMenuMgr.getMenu( "tools", _toolManager, null,
			isMenuForGoWithEventList, allowTools, isTepClient() );
		if (_toolsMenu != null)
			{
				_menuBar.add(_toolsMenu);
			}

	// Help Menu

	JMenu helpMenu = new JLightWeightMenu(Resources.HELP_STRING);
	helpMenu.setMnemonic(Resources.HELP_MNEMONIC);

	helpMenu.add( SmartMenu.createMenuItem(HELP_INDEX_STRING, HELP_INDEX_MNEMONIC, null, HELP_INDEX_STRING, this, 0, false, -1, -1) );
	helpMenu.add( SmartMenu.createMenuItem(HELP_TASK_STRING, HELP_TASK_MNEMONIC, null, HELP_TASK_STRING, this, 0, false, 112, 0) );

	helpMenu.addSeparator();

	helpMenu.add( SmartMenu.createMenuItem(HELP_ABOUT_STRING, HELP_ABOUT_MNEMONIC, null, HELP_ABOUT_STRING, this, 0, false, -1, -1) );

	_menuBar.add( helpMenu );

    }

    /**
     * This method handles the AbstractButtons being pressed within the AEL applet<br>
     * @param ae AEL specific, this method redirects the events to the respective handlers:<br>
     *<p>Close, Freeze, Edit Filters, Edit Current Filter, Edit Views, Edit Current Views,Select All,DeSelect All<br>
     * Preferences, Refresh, Open View, Help, About<br>
    */
    public void actionPerformed( ActionEvent ae )
	{
	    String ac = ae.getActionCommand();
	    Object src = ae.getSource();

	    if ( ac.equals(CLOSE_STRING))
		{
		    // only close down if we are in frame.
		    if ( _frame != null ) {
				_frame.setVisible(false);
		    }
		}

	    // The Close branch above is not linked by else, so every command also flows into this
	    // chain. Freeze is only acted on when the source is a button whose selection gives the new
	    // state.
	    if ( ac.equals(FREEZE_STRING))
		{
		    if(src instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton)ae.getSource();
			boolean isFrozen = btn.isSelected();

			_freezeMenuItem.setSelected(isFrozen);
			_freezeBtn.setSelected(isFrozen);

			if ( _eventPanel != null ) {
			    _eventPanel.setFrozen(isFrozen);
			}
			if ( _summaryBar != null ) {
			    _summaryBar.setFrozen(isFrozen);

			}
		    }
		}

	    else if (ac.equals(FREEZE_ALL_STRING))
		{
		    if(src instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton)ae.getSource();
			boolean isFrozen = btn.isSelected();

			setFreezeAll(isFrozen);
		    }
		}

	    else if (ac.equals(SELECT_ALL_STRING))
		{
		    // The toolbar toggle carries select or deselect through its own state. The menu item
		    // always selects, and the toggle is then set to match.
		    if(src instanceof JToggleButton)
		    {
			if(((JToggleButton)src).isSelected())
			{
			    //select all
			    _eventPanel.selectAll();
			    _eventPanel.requestFocus();
			    _selectAllBtn.setSelected(true);
			}
			else
			{
			    //deselect
			    _eventPanel.deSelectAll();
			    _selectAllBtn.setSelected(false);
			}
		    }
		    else
		    {
			_eventPanel.selectAll();
			_selectAllBtn.setSelected(true);
		    }
		}
	    else if (ac.equals(DESELECT_ALL_STRING))
		{
		    _eventPanel.deSelectAll();
		    _selectAllBtn.setSelected(false);
		}

		// Pick up ToolExecutor events.
		// If the entity is topped, preserve the top state when resyncing.
	    else if ( ae.getSource() instanceof ToolExecutor ) {
			if ( ac.equals("sql_tool_executed") ) {
				// A topped entity is resynced with the forcing argument, which is meant to keep
				// its top state after an SQL tool has run.
				if ( _entity.isTopped() ) {
					_entityManager.resync( true);
				} else {
					_entityManager.resync();
				}
			} else if ( ac.equals("sql_tool_denied") || ac.equals("tool_denied")){
				JOptionPane.showMessageDialog(this, InfoMessages.I0300,
            					  TOOL_INFORMATION_STRING,
                                  JOptionPane.ERROR_MESSAGE);
				// A denied tool triggers a full forced resync so menus and data reflect the
				// server's current permissions.
				this.resyncAll(true);
			}
			
	    } else if ( ac.equals(Resources.PREFERENCES_STRING)) {

		    _preferencesWindow.setVisible( true );
	    } else if (  ac.equals(Resources.REFRESH_STRING) ) {
		_entityManager.actionPerformed( ae );
	    }
	    else if ( ac.equals( Resources.OPEN_VIEW_STRING ) ) {
		    // if we have an action URL go to that url and
			// optionally in a targeted window.
		    if ( _actionURLString != null ) {
				try {
				    AppletContext apc = getAppletContext();
				    URL url = new URL(_actionURLString);
					// default the target to blank.
					String target = _actionURLTarget == null ? "_blank" : _actionURLTarget;
				    apc.showDocument(url, target);
				    return;
				}
				catch (MalformedURLException e) {

					Object[] args = new Object[]{e.getMessage(), _actionURLString};

				    ErrorMessages.println("E0081", ErrorMessages.E0081, args);
				    return;
				}
		    }
		    // no action url show our frame.
		    if ( _frame != null ) {
			_frame.setVisible(true);
			// uniconify window
			_frame.setState(JFrame.NORMAL);
			// revalidate the window
			_frame.validate();
		    }

	    } else if ( ac.equals( HELP_INDEX_STRING ) ) {
			try {
			    if(isTepClient() && (!getTepAELVersion2()))
				_helpBroker.showHelp( HelpIDs.HELP_INDEX_ID_13 );
			    else
				_helpBroker.showHelp( HelpIDs.HELP_INDEX_ID );
			} catch (Exception e) {

				Object[] args = new Object[]{e.getMessage()};

			   	WarningMessages.println("W0033", WarningMessages.W0033, args);
			}
	    } else if ( ac.equals( HELP_TASK_STRING ) ) {
			try {
			    if(isTepClient() && (!getTepAELVersion2()))
				_helpBroker.showHelp( HelpIDs.HELP_SUB_EVENT_LIST_ID_13 );
			    else
				_helpBroker.showHelp( HelpIDs.HELP_SUB_EVENT_LIST_ID );

			} catch (Exception e) {

				Object[] args = new Object[]{e.getMessage()};

			   	WarningMessages.println("W0033", WarningMessages.W0033, args);
			}
	    } else if ( ac.equals( HELP_ABOUT_STRING ) ) {
                AboutBox.show(this, ABOUT_BOX_TITLE_STRING, getAboutString(), _logoIcon);
	    }

	    /************** saved filters stuff **********************/

	    else if (ac.equals(EDIT_CURRENT_FILTER_STRING))
		{
		    launchFilterBuilder( true );
		}
	    else if (ac.equals(EDIT_FILTERS_STRING))
		{
		    launchFilterBuilder( false );
		}

	    /************** saved views stuff ************************/

	    else if (ac.equals(EDIT_CURRENT_VIEW_STRING))
		{
		    launchViewBuilder( true );
		}
	    else if (ac.equals(EDIT_VIEWS_STRING))
		{
		    launchViewBuilder( false );
		}

	    /************ datasource combo box actions ***************/
	    else if (src == _dataSourceCombo) {
			String dataSource = (String)_dataSourceCombo.getSelectedItem();

			// Changing the data source from its combo keeps the current entity name and only
			// switches the data source.
			if (!_dataSource.equals(dataSource)) {
			    entityConfigChanged(_entityName, dataSource);
			}
	    }

	}

    /**
     * Resyncs all the managers in a new thread.
     */
    protected void resyncAll(){
	resyncAll(false);
    }


    /**
     * Resyncs the entity, color, view, conversion and menu managers in a new thread.
     * @param forceResync whether the entity manager resync is forced
     */
    private void resyncAll(boolean forceResync){
	// Both variants run the resync off the calling thread, so the UI or dispatcher is not blocked.
	// Only the unforced variant catches and logs exceptions.
	Thread worker = null;

	if(forceResync)
	{
	    worker = new Thread(new Runnable() { public void run()
	    {
		_entityManager.resyncAll(true);
		_colorManager.resync();
		_viewManager.resync();
		_conversionManager.resync();
		_menuManager.resync();
	    }
	});
	}
	else
	{
	    worker = new Thread(new Runnable() { public void run()
	    {
		try
		{
		    _entityManager.resyncAll();
		    _colorManager.resync();
		    _viewManager.resync();
		    _conversionManager.resync();
		    _menuManager.resync();
		}
		catch (Exception e)
		{
		    ClientLogger.logException(e);
		}
         }
	    });
	}
	worker.start();
    }

	/**
	 * set the freeze on all ael applets.
	 * @param freeze state to set the freeze bit too.
	 */
	protected void setFreezeAll(boolean freeze)
	{
		// The frozen state is pushed to the shared entity manager, so it covers every AEL. Other
		// applets only have their Freeze All menu item updated to match.
		_entityManager.setFrozen(freeze);
		_eventPanel.setFrozen(freeze);
		// set the freeze state of all the AEL applets

		AppletContext apc = getAppletContext();

		Enumeration i = apc.getApplets();

		while (i.hasMoreElements()) {
			 Applet applet = (Applet)i.nextElement();

			 if(applet instanceof AEL)
			 {
				 AEL ael = (AEL)applet;

				 if ( ael._freezeAllMenuItem != null ) {
					 	ael._freezeAllMenuItem.setSelected( freeze );
				 }
			}
		}

	}
    /** Handle the event bridging between AEL to the event panel
     *  If the entity displayed changes we need to tell the quick filter manager
     *  so it can change the title the frame when this occurs.
     */
    public void dataEventPerformed( DataEvent de ) {
		Object src = de.getSource();
		// Type 1 is handled as a failure notice: the session is checked once and, if it is
		// invalid, the applet is marked as offline. Any other type means data arrived, so a server
		// that was offline triggers a resync.
		if (de.getType() == DataEvent.DATA_UPDATE_FAILED ) {
		    // validateSession runs only while the server is still believed to be up and no
		    // validation is already running, so a burst of failures validates once.
		    if (!_sessionManager.isValidating() && _serverAvailable) {
				_serverAvailable = _sessionManager.validateSession();
		    }
		    if (!_serverAvailable) {
				// use the codebase to get the server host and port, use to display
				// server info
				URL codebase = getCodeBase();
                Object[] args = new Object[] { codebase.getProtocol(), codebase.getHost(), AppletUtils.getPortString(codebase, false) };

                String msg = MessageFormat.format(FatalMessages.F0002, args);
				serverNotResponding(msg);
		    }
		} else {
		    // Coming back from offline revalidates the session and resyncs every manager before
		    // the flag is cleared.
		    if (!_serverAvailable) {
			// Try to resync
			_sessionManager.validateSession();
			resyncAll();
		    }
		    _serverAvailable = true;
		    if (src instanceof MenuManager) {
			//Force the menubar to revalidate
			buildMenu();
			_menuBar.revalidate();
		    }
		    if (src instanceof Entity) {
			String title = getTitleText();
			// display entity and datasource in title
			if (_frame != null) {
			    _frame.setTitle(title);
			} else if (_inPlaceTitleBar != null ) {

			    _inPlaceTitleBar.setText(title);
			}

			_quickFilterManager.fireMessageEvent();
		    }
		}
		repaint();
    }

    /** Server not responding
     * @param msg Message to be dispayed on statusbar (where applicable)
     */
    protected void serverNotResponding(String msg) {
	ClientLogger.log(3,"AEL", "serverNotResponding", "started");
	System.err.println("AEL.serverNotResponding()" + msg);

	// Shows a fatal message and hides the frame. repaint then lets paint draw the
	// connection-failed icon, because _serverAvailable is false in that case.
	FatalMessages.println("F0004", FatalMessages.F0004+msg);


        if (_statusBar != null) {
		    ClientLogger.log(3,"AEL", "serverNotResponding", "showing error msg in status bar");

			System.err.println("AEL.serverNotResponding(): show err msg in status bar.");
			_statusBar.setText(msg);

	    }
	if (_showInFrame) {
	    ClientLogger.log(3,"AEL", "serverNotResponding", "_showInFrame = "+_showInFrame);

			System.err.println("AEL.serverNotResponding(): showinFrame="+ _showInFrame);
	    if ( _frame != null ) {
		ClientLogger.log(3,"AEL", "serverNotResponding", "Setting frame visible to false.");

		_frame.setVisible(false);
	    }
	}

	ClientLogger.log(3,"AEL", "serverNotResponding", "issuing repaint");
	System.err.println("AEL.serverNotResponding(): issuing repaint");
	// draw our not connected symbol on ourselves.
	repaint();


	if(isTepClient())
	{
	    // Marks a TEP client as disconnected; isTepClientConnectedToWebtop reports this.
	    _tepClientConnectedToWebtop = false;
	}

	System.err.println("AEL.serverNotResponding(): ended");
	ClientLogger.log(3,"AEL", "serverNotResponding", "ended");
    }

    /**
     * Called by AWT to draw the applet when its
     * applet dimensions are at least one by one.
     * Monitor areas within the ael are repainted
     */
    public void paint(Graphics g) {

	super.paint(g);
	ClientLogger.log(3,"AEL", "paint", "started");
	System.err.println("AEL.paint(): started");

	if ( !_serverAvailable ) {
		ClientLogger.log(3,"AEL", "paint", "Attempting to paint connection failed icon");
		System.err.println("AEL.paint(): paint connection failed icon");
		// Draw 'not connected' icon
		paintIcon(_connectionFailedIcon, g);

		// Once the server is unreachable, progress messages stop being dispatched to the status
		// bars.
		ProgressMessageDespatcher.getInstance().stopMessageThread();
	} else {
	    // Monitior polling problem
	    int code = -1;

	    // Check the entity
	    if (_entity == null) {
			System.err.println("AEL.paint(): entity is null! paint warning icon");
			ClientLogger.log(3,"AEL", "paint", "Entity is NULL! Paint warning icon.");
			//  Draw warning icon
			paintIcon(_warningIcon, g);
	    } else {
			code = _entity.getStatusCode();
			ClientLogger.log(3,"AEL", "paint", "Got an error from the entity, error="+code);
			if (code != Entity.SC_OK) {
			    //  Draw warning icon
			    paintIcon(_warningIcon, g);
			}
		    }
	}
    }

    /** Paint the icon specified in the icon parameter into the graphics.
     * @param icon the icon to be painted
     * @param g the graphics to paint the icon
     */
    protected void paintIcon(Icon icon, Graphics g) {
	System.err.println("AEL.paintIcon(): started");
	if (icon == null || g == null) {
	    System.err.println("AEL.paint(): got nulls");
	    return;
	}

	Rectangle bounds = getBounds();

	int iconWidth = icon.getIconWidth();
	int iconHeight = icon.getIconHeight();

	// Centres the icon in the applet bounds. A 300x200 applet and a 32x32 icon give (134, 84).
	int iconx = (bounds.width - iconWidth) / 2;
	int icony = (bounds.height - iconHeight) / 2;

	System.err.println("AEL.paint(): telling icon to paint");

	icon.paintIcon(this, g, iconx, icony);
    }

    /**
     * launches an editor display; does not allow multiple instances
     * @param editSelectedfilter a flag stating whether to edit the current filter name displayed
     *                           <br>Or whether to edit the entire list of saved filters
     */
    protected void launchFilterBuilder( boolean editSelectedfilter ) {
		String paramString = null; // String to hold variable parameters

		// If we are editing the current filter.
		if ( editSelectedfilter ) {
		    // use combo to find name
				if ( _filterCombo != null ) {
					// work out current filter name
				    String filterName = (String)_filterCombo.getSelectedItem();
					// if we map it to a long filter name use that instead.
				    if (longFilter != null && longFilter.get(filterName) != null) {
						filterName = (String)longFilter.get(filterName);
				    }

				    paramString = "&filtername=" + filterName;
				}
		    }
		launchEditorPage("startFB.do", paramString , "FilterBuilder");
    }

    /**
     * launches an editor display; does not allow multiple instances
     * @param editSelectedView: flag specifying whether to edit the current view displayed or whether to edit the entire list of views
     */
    protected void launchViewBuilder( boolean editSelectedView ) {

		String paramString = null;

		// If we are editing the current view.
		if ( editSelectedView ) {
		    // use combo to find name
		    if ( _viewCombo != null ) {
			    // work out current viewname.
				String viewName = (String)_viewCombo.getSelectedItem();

			    if ( longView != null && longView.get(viewName) != null ) {
					viewName = (String)longView.get(viewName);
			    }

				paramString = "&viewname=" + viewName;
			}
	    }

		launchEditorPage("startVB.do", paramString , "ViewBuilder");

    }

    /**
     * Launches either the filter or the view builder
     */

    protected void launchEditorPage(String baseURL, String paramString, String windowName) {
	// Use JavaScript to open the window when available, otherwise
	// let the applet context show the page.
	//
	JSObject js = null;
        try {
            js = JSObject.getWindow(this);
	} catch (Exception e) {
		/* no js */
	}

	URL codeBase = getCodeBase();
	String path = codeBase.getPath().toString();
	// Throws StringIndexOutOfBoundsException when the code base path has no "/classes" segment,
	// because indexOf then returns -1.
	String context = path.substring(0, path.indexOf("/classes"));
	String urlString = codeBase.getProtocol() + "://" + codeBase.getHost() + AppletUtils.getPortString(codeBase, true) +
	    context+"/"+baseURL+"?username="+ _sessionManager.getUsername();

	if(paramString != null) {
		urlString += paramString;
	}

	Object monkey = null;

	if (js != null) {
	    // escape the url so it stays inside the JavaScript string literal
	    String jsUrlString = urlString.replace("\\", "\\\\").replace("'", "\\'");
	    // The result of window.open is not used. The window name makes the browser reuse one
	    // FilterBuilder or ViewBuilder window instead of opening more.
	    monkey = js.eval("window.open('" + jsUrlString + "','" + windowName + "','directories=no,location=no,number=no,toolbar=no,status=yes,resizable=yes,width=800,height=600');");
 	} else {
	    try {
		    URL url = new URL(urlString);
		   getAppletContext().showDocument( url, windowName );
	    } catch (MalformedURLException e) {
		}
	}

    }

    /** A listener of preference change.
     * In this case, only the show toolbar preference is listened for
     */
    public void preferenceChangePerformed(PreferenceChangeEvent event)	{
		String name = event.getName();
		if ( name.equals("ael_user_properties_show_toolbar") ) {
		    _showToolBar = _preferenceManager.getBooleanValue("ael_user_properties_show_toolbar");
		    _toolBar.setVisible(_showToolBar);
		}
		repaint();
    }

    /**
     *
     * MonitorMouseAdapter.
     *
     */
    class MonitorMouseAdapter extends MouseAdapter
	{
		/**
		 * mouseEntered compares against HAND_CURSOR so the cursor is only replaced when it is not
		 * already the hand.
		 */
		Cursor _handCursor = new Cursor(Cursor.HAND_CURSOR);

		/**
		 * No argument constructor
		 */
		public MonitorMouseAdapter()
		{
		}

		/** When mouse enters change the cursor into a hand.
		 * @param e The mouse event, which tell us the coordinates
		 */
		public void mouseEntered(MouseEvent e)
		{
			if ( getCursor().getType() != Cursor.HAND_CURSOR ) {
				setCursor(_handCursor);

				// When no action URL is set, message arguments are built from either the entity
				// name or the server address, but they are never used.
				if ( _actionURLString == null ) {

					Object[] args;

					if(_serverAvailable)
					{
				    	args = new Object[]{ _entityName };
					}
					else
					{
						URL codebase = getCodeBase();
						args = new Object[] { codebase.getProtocol(), codebase.getHost(), AppletUtils.getPortString(codebase, false) };
					}


				}
			}
		}

		/** When mouse exits change the cursor back to the default.
		 * @param e The mouse event, which tell us the coordinates
		 */
		public void mouseExited(MouseEvent e)
		{
			setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * When mouse is clicked
		 * @param e The mouse event, which tells us the coordinates
		 */
		public void mouseClicked(MouseEvent e)
		{
			if(SwingUtilities.isLeftMouseButton(e))
			{
			   // A left click on the monitor acts like the Open View command: it opens the action
			   // URL, or else shows the frame.
			   actionPerformed(new ActionEvent(this, 0, Resources.OPEN_VIEW_STRING));
			}
		}
	}

    /** When used as a command line app, this will just show some app info (like the verion number)
     * using the ITM Identity class
     */
    public static void main(String[] args) {
		if ( args.length == 0 ) {
		    showCommandLineHelp();
		} else {
		    for ( int i = 0; i < args.length; i++ ) {
				if ( args[i].equals("-version" )) {
				    System.out.println(getAboutString());
				} else if ( args[i].equals("-help")) {
				    showCommandLineHelp();
				}
		    }
		}
    }

    /** Shows the command line help screen */
    protected static void showCommandLineHelp() {
	System.out.println("Usage: This applet should be accessed via a web browser page.");
	System.out.println("ael [options] will show basic information from the command line.\n");
	System.out.println("options can be:\n");
	System.out.println("-help        Shows this help.");
	System.out.println("-version     Shows version information.");
    }

    /**
     * Get the About box string
     * @return String the string of text for the about box
     */
    protected static String getAboutString() {
	StringBuffer sb = new StringBuffer(255);
	sb.append(PRODUCT_STRING);
	sb.append("\n\n");
	sb.append(VERSION_STRING);
	sb.append("\n");
	sb.append(RELEASE_ID_STRING);
	sb.append("\n\n");
	sb.append(COPYRIGHT_STRING);
	sb.append("\n");
	return sb.toString();
    }

    /** Setup the resources and load up all the fixed strings for the user interface */

    protected void initialiseResources() {
	FILE_STRING = ResourceManager.getStringResource("ael.uiresources", "file.menu.label", "File");
	FILE_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "file.menu.mnemonic", 'f');
	CLOSE_STRING = ResourceManager.getStringResource("ael.uiresources", "file.menu.close.label", "Close");
	CLOSE_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "file.menu.close.mnemonic", 'c');
	PROGRESS_STRING = ResourceManager.getStringResource("ael.uiresources", "progress.label", "Progress");
	EDIT_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.label", "Edit");
	EDIT_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.mnemonic", 'e');
	SELECT_ALL_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.selectall.label", "Select All");
	SELECT_ALL_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.selectall.mnemonic", 'a');
	DESELECT_ALL_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.deselectall.label", "Deselect All");
	DESELECT_ALL_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.deselectall.mnemonic", 'd');

	EDIT_FILTERS_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.editfilters.label", "Filters..");
	EDIT_FILTERS_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.editfilters.mnemonic", 'f');
	EDIT_FILTERS_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "editfilters.tooltip", "Edit Filters..");
	EDIT_CURRENT_FILTER_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.editcurrentfilter.label", "Edit Filter..");
	EDIT_CURRENT_FILTER_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "editcurrentfilter.tooltip", "Edit Current Filter..");

	EDIT_VIEWS_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.editviews.label", "Views..");
	EDIT_VIEWS_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.editviews.mnemonic", 'v');
	EDIT_VIEWS_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "editviews.tooltip", "Edit Views..");
	EDIT_CURRENT_VIEW_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.editcurrentview.label", "Edit View..");
	EDIT_CURRENT_VIEW_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "editcurrentview.tooltip", "Edit Current View..");

	FIND_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.find.mnemonic", 'f');
	FIND_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.find.tooltip", "Find in EventList");

	REFRESH_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "view.refresh.tooltip", "Refresh event data");
	REFRESH_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "refresh.icon", "resources/refresh.gif");

	FREEZE_STRING = ResourceManager.getStringResource("ael.uiresources", "view.menu.freeze.label", "Freeze");
	FREEZE_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "view.menu.freeze.mnemonic", 'f');
	FREEZE_ALL_STRING = ResourceManager.getStringResource("ael.uiresources", "view.menu.freeze_all.label", "Freeze All");
	FREEZE_ALL_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "view.menu.freeze_all.mnemonic", 'l');
	FREEZE_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "freeze.icon", "resources/freeze.gif");
	FREEZE_SELECTED_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "freezeselected.icon", "resources/freezeselected.gif");
	FREEZE_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "view.freeze.tooltip", "Freeze updates to this window");

	EVENT_LIST_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "eventlist.icon", "resources/eventlist.gif");

	SELECT_ALL_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "selectall.icon", "resources/selectall.gif");
	SELECT_ALL_SELECTED_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "selectallselected.icon", "resources/selectallselected.gif");
	SELECT_ALL_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.selectall.tooltip", "Select/deselect all rows");

	// icons
	VIEW_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "view.icon", "resources/view.gif");
	FILTER_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "filter.icon", "resources/filter.gif");

	HELP_INDEX_STRING = ResourceManager.getStringResource("ael.uiresources", "help.menu.index.label", "Index..");
	HELP_INDEX_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "help.menu.index.mnemonic", 'i');
	HELP_TASK_STRING = ResourceManager.getStringResource("ael.uiresources", "help.menu.task.label", "Current Task..");
	// This reads the index mnemonic key, so the task item takes the Index mnemonic whenever that
	// resource is defined. 't' applies only when it is not.
	HELP_TASK_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "help.menu.index.mnemonic", 't');

	HELP_ABOUT_STRING = ResourceManager.getStringResource("ael.uiresources", "help.menu.about.label", "About");
	HELP_ABOUT_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "help.menu.about.mnemonic", 'a');

	HELP_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "help.icon", "resources/help16.gif");
	HELP_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "help.help.tooltip", "Display Help");

	BAD_CONNECTION_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "connectiondown.icon", "resources/connectiondown.gif");
	WARNING_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "warning.icon", "resources/warning.gif");

	LOGO_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "logo.icon", "resources/logo.gif");

	ABOUT_BOX_TITLE_STRING = ResourceManager.getStringResource("ael.uiresources", "about.label", "About Netcool Omnibus Active Event List");

	COPYRIGHT_STRING = ResourceManager.getStringResource("ael.uiresources", "copyright", "Copyright (C) 1994,2003, Example Corp.");

	TOOL_INFORMATION_STRING = ResourceManager.getStringResource("ael.uiresources", "tool.window.label", "Tool Information");
    }

	/**
        initialise method for the Singletons; registers all the stores
        with the store singleton manager
	**/
	public void initAllSingletons()
	{
		// Creates and registers the tool, conversion, variable, prompt and menu stores. This must
		// run before ToolManager and NCWMenuManager are built in init.
		_storeSinglMgr = StoreSingletonManager.getInstance();
		//tool store
		ClientToolStore toolStore = new ClientToolStoreImpl();

		_storeSinglMgr.registerSingleton("toolStore", toolStore);

		//conv store
		ConversionStore convStore = new ConversionStoreImpl();

		_storeSinglMgr.registerSingleton("convStore", convStore);

		//variable store
		VariableStore varStore = new VariableStoreImpl();

		_storeSinglMgr.registerSingleton("varStore", varStore);

		//prompt store
		PromptStore promptStore = new PromptStoreImpl();

		_storeSinglMgr.registerSingleton("promptStore", promptStore);

		//menu store
		MenuStore menuStore = new MenuStoreImpl();

		_storeSinglMgr.registerSingleton("menuStore", menuStore);
	}

    /** Registers this class with the command dispatcher
     */
    public void registerWithDispatcher() {
	// Registered under "resync all". destroy removes it under the same name, and doCommand answers
	// it with a forced resync.
	_dispatcher.registerHandler("resync all", this);
    }

    /**Implment the CommandHandler interface. This enables this class to handle events despatched to it by the CommandDespatcher class or its sibling classes.
    */
    public void doCommand() {
	resyncAll(true);
    }

    protected String getTitleText() {

	URL url = null;

	if(isTepClient())
	  {
	    try
	      {
		url = new URL(_urlString);
	      }
	    catch(Exception e)
	      {
		e.printStackTrace();
	      }
	  }
	else
	  {
	    url = getCodeBase();
	  }

	String path = url.getPath().toString();
	// Same "/classes" rule as launchEditorPage: a path without it makes substring throw. For
	// example, the path "/ctx/classes/" gives the context "/ctx".
	String context = path.substring(0, path.indexOf("/classes"));
	String title = url.getProtocol() + "://" + url.getHost() + AppletUtils.getPortString(url, true) + context;
	String entityDisplayName = _entityManager.getEntityDisplayName(_entityName, _dataSource);
	if (entityDisplayName != null) {
	    title += "/" + entityDisplayName;
	}

	return title;
    }


    /** Indicates that the config information for our associated entity name
     * or data source has changed.
     *
     * @param newEntityName the new entity name within our EntityManager instance.
     * @param dataSource the datasource for our current entity name.
     */
    protected void entityConfigChanged(String newEntityName, String dataSource) {
	// All three listeners are removed under the old entity name and data source before either
	// changes, and re-added under the new ones further down. Reversing this order would leave
	// stale registrations behind.
	_entityManager.removeEntityListener( _entityName, _dataSource, this);
	_entityManager.removeEntityListener( _entityName, _dataSource, _summaryBar);
	_entityManager.removeEntityMessageListener(_entityName, _dataSource, _statusBar);

	// The menus are rebuilt only when the data source changes, because tool menus depend on the
	// data source and not on the entity.
	if (!_dataSource.equals(dataSource)) {
	    _dataSource = dataSource;
	    _summaryBar.setDataSource(_dataSource);
	    _toolManager.setDataSource(_dataSource);
	    buildMenu();
	    _menuBar.revalidate();
	}

	_entityName = newEntityName;
	_entity = _entityManager.addEntityListener( _entityName, _dataSource, this);
	_entityManager.addEntityListener( _entityName, _dataSource, _summaryBar);
	if (_statusBar != null) {
	    _entityManager.addEntityMessageListener(_entityName, _dataSource, _statusBar);
	}

	// change title
	String title = getTitleText();
	if (_frame != null) {
	    _frame.setTitle(title);
	} else if (_inPlaceTitleBar != null) {
	    _inPlaceTitleBar.setText(title);
	}

	if (_monitor != null) {
	    _monitor.setEntityDataSource(_entityName, _dataSource);
	}
	_eventPanel.setEntityDataSource(_entityName, _dataSource);

	// make the entity manager resync
	_entityManager.resyncAll(true);
	_eventPanel.updateView();
	_quickFilterManager.fireMessageEvent();
    }

    /** Session manager messages trigger a resync and refresh the user name in the status bar. */
    public void messageReceived(MessageEvent e) {
	// Any session message triggers a full resync and refreshes the user name, because the session
	// may have been renewed under a different user.
	resyncAll();
	if (_statusBar != null) {
	    _statusBar.setText(_sessionManager.getUsername(), 1);
	}
    }


    class FilterViewActionListener implements ActionListener, DataListener, FilterChangeListener
    {
		boolean _viewsLoadedForFirstTime = true;
		public FilterViewActionListener() {
	      	_viewManager.addViewListener(this);
	      	_filterManager.addDataListener(this);
	      	// Registered under _currentFilterName at construction time. destroy and
	      	// actionPerformed must remove it under the same name, or the listener stays attached.
	      	_filterManager.addFilterChangeListener(_currentFilterName, this);
		}
		public void destroy() {
	    	_viewManager.removeViewListener(this);
	    	_filterManager.removeDataListener(this);
			_filterManager.removeFilterChangeListener(_currentFilterName, this);
		}

		public void dataEventPerformed(DataEvent de) {

		    Object src = de.getSource();

		    if ( src instanceof ViewManager ) {
				// get the selected item from the view
			    Object selectedItem = _viewCombo.getSelectedItem();
				String [] views         = _viewManager.getUserViews(true);

				longView = new HashMap<String, String>();

				// shorten long view names for the combo box
				for (int i = 0; i < views.length; i++) {
				    if (views[i].length() > 22) {
					String value = views[i];

					views[i] = views[i].substring(0, 22);
					longView.put(views[i], value);
				    }
				}
			    ComboBoxModel vdm       = new DefaultComboBoxModel( views );
				_viewCombo.setModel( vdm );

				if (_viewsLoadedForFirstTime) {
				    String viewName = null;
				    if(_tepClient){
					viewName = (String)_aelParams.get("viewname");
				    } else
				    {
					viewName = getParameter("viewname");
				    }
				    // The first view load selects the "viewname" parameter, in lower case here,
				    // unlike the "ViewName" key that buildToolBar reads.
				    if(longView != null && longView.containsValue(viewName)) {
					_viewCombo.setSelectedItem(viewName.substring(0, 22));
				    } else  {
					_viewCombo.setSelectedItem(viewName);
				    }
				    _viewsLoadedForFirstTime = false;
				} else {
				    // refresh list in combo box and re-select selected item
				    if ( _viewManager.containsView( (String)selectedItem ) ||
					 _viewManager.containsView( (String)longView.get((String)selectedItem) ) ) {
					_viewCombo.setSelectedItem(selectedItem);
				    } else {
					_viewCombo.setSelectedIndex( -1 );
				    }
				} // end else !_viewsLoadedForFirstTime
		    } else if ( src instanceof FilterManager ) {
				// get the selected item from the filter combo
			    Object selectedItem     = _filterCombo.getSelectedItem();

			    String []filters        = _filterManager.getFilters();
				if (filters == null) {
				    _filterCombo.setSelectedIndex(-1);
				    _filterCombo.setEnabled(false);
				} else {
				    longFilter = new HashMap<String, String>();

				    // shorten long filter names for the combo box
				    for (int i = 0; i < filters.length; i++) {
					if (filters[i].length() > 22) {
					    String value = filters[i];

					    filters[i] = filters[i].substring(0, 22);
					    longFilter.put(filters[i], value);
					}
				    }
				    ComboBoxModel fdm   = new DefaultComboBoxModel( filters );
				    _filterCombo.setModel( fdm );
				    _filterCombo.setEnabled(true);
				}
				// refresh list in combo box and re-select selected item
				if ( _filterManager.containsFilter( (String)selectedItem ) ||
				     _filterManager.containsFilter( (String)longFilter.get((String)selectedItem) ) ) {

				    _filterCombo.setSelectedItem(selectedItem);
				} else {
				    _filterCombo.setSelectedIndex( -1 );
				}
		    }
		}

		public void filterChangePerformed( FilterChangeEvent fce ) {

		    // set the tooltip when the current filter is changed.
		    if (fce.getFilterName().equals(_currentFilterName)) {
		        String description = _filterManager.getFilterDescription(_currentFilterName);
			_filterCombo.setToolTipText(description);
		    }
		}

		public void actionPerformed(ActionEvent ae) {


		    // Look up the full filter and view names from the names
		    // displayed in the combo boxes.
		    String filterName 		= (String)_filterCombo.getSelectedItem();

		    if(longFilter != null && longFilter.get(filterName) != null) {
				filterName = (String)longFilter.get(filterName);

		    }


		    String viewName   		= (String)_viewCombo.getSelectedItem();
		    if (longView != null && longView.get(viewName) !=null) {
			viewName = (String)longView.get(viewName);
		    }

		    // Don't do any action if any of these are null
		    if(filterName == null) {
			return;
		    } else if ( viewName == null && _viewCombo.getItemCount() != 0 ) {
			_viewCombo.setSelectedIndex(0);
			return;
		    } else if (viewName == null) {
			return;
		    }

		    String dataSource = _dataSource;
		    if (_dataSourceCombo != null) {
			dataSource = (String)_dataSourceCombo.getSelectedItem();
		    }

		    // Don't do anything if the filter, view and datasource are the same.
		    if ( filterName.equals(_currentFilterName) && viewName.equals(_currentViewName) &&
			 dataSource.equals(_dataSource) ) {
			return;
		    } else {
			// The filter-change listener is moved to the new name before the entity is registered.
			// If registration then throws, the listener and _currentFilterName already point at
			// the new filter.
			_filterManager.removeFilterChangeListener(_currentFilterName, this);
			_currentFilterName = filterName;
			_filterManager.addFilterChangeListener(_currentFilterName, this);

		    }

		    _currentViewName  = viewName;
		    String newEntityName = "";

		    try {
			// Creates or looks up a server-side entity for this filter, view and data source
			// combination. Its name replaces _entityName in entityConfigChanged.
			newEntityName = _transientEntityRegister.registerTransientEntity( filterName, viewName, dataSource);
           } catch (Exception e) {

					ClientLogger.logException(e);
					ClientLogger.log(0, "FilterViewActionListener.actionPerformed() caught exception" + e.getMessage());
			return;
		    }

		    entityConfigChanged(newEntityName, dataSource);

			_filterCombo.setToolTipText(_filterManager.getFilterDescription(filterName));
		 }
    } // end class FilterViewActionListener

    /**
     * Override the getAppletContext so that a TEP client, which is not
     * running as an applet, gets a wrapper applet context filled with
     * the TEP-AEL parameters.
     */
	public AppletContext getAppletContext()
	{
		AppletContext ac = null;

		if(! isTepClient())
		{
			ac = super.getAppletContext();
		}
		else if(_ac == null)
		{
			_ac = AELWrapperAppletContext.getInstance();
			ac = _ac;
			//Now initialise the applet context
			Enumeration myKeys = this.getParameters();

			while(myKeys.hasMoreElements())
			{
				String aKey = (String)myKeys.nextElement();

				((AELWrapperAppletContext)_ac).setParameter(aKey,(String)_aelParams.get(aKey));
			}
		}
		else
		{
			ac = _ac;
		}
		return ac;
	}

    /**
     * AEL code contains many references to getCodeBase()<br>
     * The way this needs to be accessed has been changed slightly:<br>
     *<ul>
     * <li>TEP specific provide the ability for it not to be an applet at all</li>
     * </ul>
     */
	public URL getCodeBase()
	{
		try
		{
			if(! isTepClient())
			{
				ClientLogger.log(3,"AEL","getCodeBase","returning super.getCodeBase()");
				return super.getCodeBase();
			}
			else
			{
				ClientLogger.log(3,"AEL","getCodeBase","returning "+_urlBase);

				// A TEP code base is _urlBase followed by the "codebase" parameter. A malformed
				// result gives null, which callers then dereference.
				return new URL(_urlBase+getParameter("codebase"));
			}
		}
		catch(MalformedURLException e)
		{
		}
		return null;
	}

    /**
     * Get the Applet parameter names from  hashtable
     *
     */
	protected Enumeration getParameters()
	{
		Enumeration result = null;

		if(isTepClient())
		{
			// Returns null for non-TEP applets. Only the TEP branch of getAppletContext calls
			// this.
			result = _aelParams.keys();
		}
		return result;
	}

    /**
     * Set the params required by TEP-AEL; setting the first one
     * marks this AEL as a TEP client.
     */
	public void setParameter(String key,String value)
	{
		ClientLogger.log(3,"AEL","setParameter","started, key="+key+", value="+value);
		// The first parameter set creates the table and switches the class into TEP mode. This
		// must happen before init so that getParameter reads from the table.
		if(_aelParams == null)
		{
			_aelParams = new Hashtable();
			_tepClient = true;
		}

		try
		{
			_aelParams.put(key,value);
		}
		catch(Exception e)
		{
			ClientLogger.log(1,"AEL","setParameter","caught exception="+e);
			e.printStackTrace();
		}
		ClientLogger.log(3,"AEL","setParameter","ended");
	}

    /**
     * Method copes with AEL that's accessible from a web page and one
     * where its launched from the desktop.
     *
     */
    public String getParameter(String key) {

	String result = null;

	ClientLogger.log(3,"AEL","getParameter","started, key="+key);

	try
	{
	    if(! isTepClient())
	    {
		    result = super.getParameter(key);
	    }
	    else
	    {
		// TEP clients read only from the table. Keys are case-sensitive, so "DataSource" and
		// "datasource" are different entries.
		result = (String)_aelParams.get(key);
	    }
	}
	catch(Exception e)
	{
		ClientLogger.log(0,"AEL","getParameter","Caught exception: "+e+", getting param: "+key);
	}
	ClientLogger.log(3,"AEL","getParameter","ended, key="+key+", value="+result);

	return result;
    }

/**
* Sets the container for this AEL. This is used for the ITM Functionality.
*/
public void setApplet(Applet tepApplet) {
    _tepApplet = tepApplet;
}

/**
* Set true if this is using the older version of TEP.
*/
public static void setTepAELVersion2(boolean val) {
	_tepVersion2 = val;
}

public static boolean getTepAELVersion2() {
	return _tepVersion2;
}
   private Vector				_itmCommListeners = null;
        
    public void addAELITMCommListener(AELITMCommListener cl) {
        if (_itmCommListeners == null) {
            _itmCommListeners = new Vector();
        }
        _itmCommListeners.add(cl);
    }
    
    public void removeAELITMCommListener(AELITMCommListener cl) {
        if (_itmCommListeners != null) {
            _itmCommListeners.remove(cl);
        }
    }

    public void notifyAELITMCommListeners(AELITMCommEvent event) {
        ClientLogger.log(3, "AEL.notifyAELITMCommListeners() ");
        if (_itmCommListeners != null) {
            // Listeners are called in the order they were added. A listener that removes itself
            // during the call shifts the indices, and the next listener is skipped.
            for (int i = 0; i < _itmCommListeners.size(); i++) {
                ((AELITMCommListener)_itmCommListeners.get(i)).AELITMCommTriggered(event);
            }
        }
    }
}
