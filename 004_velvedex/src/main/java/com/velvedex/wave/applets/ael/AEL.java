/*
 * Runs a Swing applet that shows a live event list for one named entity, either in the page or in
 * a separate AELFrame while the page holds a MonitorPanel whose left click reopens the frame. init
 * reads settings through getParameter, which reads the _aelParams table once setParameter has been
 * called, so a TEP client calls setParameter before init. It then takes data managers from a
 * factory keyed by one shared Context, blocks in initialisationLock until they are ready, and
 * builds toolbar, menus and status area. Later changes arrive through dataEventPerformed and
 * actionPerformed, reloadAEL switches entity or data source, and destroy unhooks init's listeners.
 */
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
import com.velvedex.wave.applets.ael.comms.CommunicationManagerFactory;
import com.velvedex.wave.applets.ael.data.ColorManager;
import com.velvedex.wave.applets.ael.data.Context;
import com.velvedex.wave.applets.ael.data.ContextSetable;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.data.DataManagerFactory;
import com.velvedex.wave.applets.ael.data.DataManagerTypes;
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
import com.velvedex.wave.applets.ael.preferences.AELSettings;
import com.velvedex.wave.applets.ael.preferences.NotifyManager;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.preferences.PreferencesWindow;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.ael.tools.ToolManager;
import com.velvedex.wave.applets.ael.view.ViewManager;
import com.velvedex.wave.applets.maplet.Maplet;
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
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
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
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

public class AEL extends JApplet implements ActionListener, DataListener, PreferenceChangeListener, CommandHandler,
		CommandConstants, MessageListener, AELITMCommSource, DataManagerTypes {

	/**
	 * Parameter names read by getLocale; the variant only matters once language and country are
	 * both present and non-empty.
	 */
	static final String PARAM_LOCALE_VARIANT = "locale-variant";

	static final String PARAM_LOCALE_COUNTRY = "locale-country";

	static final String PARAM_LOCALE_LANGUAGE = "locale-language";

	/**
	 * Guards init so this applet is added to the shared session manager's message listeners once,
	 * even if init runs again on the same instance.
	 */
	boolean _registeredWithSessionManager = false;

	/**
	 * Defaults to frame mode; the ShowInFrame parameter goes through Boolean.valueOf, so any value
	 * other than "true" in any letter case switches to in-page mode.
	 */
	boolean _showInFrame = true;

	/**
	 * Filled from the actionurl parameter for non-TEP clients only; when set, the OPEN_VIEW action
	 * opens this URL instead of showing the frame.
	 */
	private String _actionURLString = null;

	private String _actionURLTarget = null;

	/**
	 * Name of the entity whose events are shown; init stops early when it is missing, and
	 * entityConfigChanged replaces it when the filter, view or data source changes.
	 */
	private String _entityName;

	// Data source shown by this event list; reloadAEL compares against it
	private String _dataSource;

	/**
	 * Static, so every AEL instance in the JVM shares one session manager; each init reassigns it
	 * from SessionManager.getInstance.
	 */
	private static SessionManager _sessionManager = null;

	private CommunicationManager _communicationManager = null;

	private EntityManager _entityManager = null;

	private FilterManager _filterManager = null;

	private ColorManager _colorManager = null;

	private ConversionManager _conversionManager = null;

	private ViewManager _viewManager = null;

	private MenuManager _menuManager = null;

	/**
	 * Turns a filter and view pair into an entity name in
	 * FilterViewActionListener.actionPerformed; resetContext replaces it with the register for the
	 * new Context.
	 */
	private TransientEntityRegister _transientEntityRegister = null;

	private ToolManager _toolManager;
	private NCWMenuManager _ncwMenuMgr;
	/**
	 * Holds the five stores that initAllSingletons registers; destroy drops the reference but does
	 * not unregister them.
	 */
	private SingletonManager _storeSinglMgr;

	/**
	 * Shared by the event panel and summary bar; its message events drive the frame or in-page
	 * title text.
	 */
	private QuickFilterManager _quickFilterManager;

	private EventPanel _eventPanel;

	private StatusBar _statusBar;

	private SummaryBar _summaryBar;

	/**
	 * Kept so buildMenu can hand the previous alerts and tools menus back to the NCW menu manager
	 * before asking it for new ones.
	 */
	private JMenu _alertsMenu;
	private JMenu _toolsMenu;

	private MonitorPanel _monitor;

	/**
	 * Static and shared by all instances, like the preferences and progress windows below.
	 */
	private static PreferenceManager _preferenceManager = null;

	private static PreferencesWindow _preferencesWindow = null;

	private JFrame _frame;

	/**
	 * Static progress window shared by all AEL applets; initialiseUI hides it once the counted
	 * applets report they are initialised.
	 */
	private static ProgressWindow _progressWindow = null;

	private JMenuBar _menuBar = null;

	/**
	 * Set in init after the entity listeners are registered; initialiseUI in every AEL instance
	 * reads this flag on the other applets to decide whether start-up has finished.
	 */
	private boolean _initialised = false;

	private JMenuItem _freezeAllMenuItem = null;

	/**
	 * Kept in step with _freezeBtn by actionPerformed, so the menu check mark and the toggle
	 * button show the same frozen state.
	 */
	private JMenuItem _freezeMenuItem = null;

	private JLabel _inPlaceTitleBar;

	/**
	 * Static help broker built in init from the help index URL; the help actions pick topic IDs on
	 * it.
	 */
	private static IHelpBroker _helpBroker = null;

	private CommandDispatcher _dispatcher = null;

	private JToolBar _toolBar = null;

	/**
	 * Stays null when the ael_user_properties_allow_select preference is false, because
	 * buildToolBar then creates no select button.
	 */
	private AbstractButton _selectAllBtn;

	private AbstractButton _freezeBtn;

	private boolean _showToolBar = true;

	/**
	 * Returned by EntityManager.addEntityListener; paint draws the warning icon while it is null
	 * or reports a non-zero status code.
	 */
	private Entity _entity = null;

	private Icon _warningIcon = null;

	private Icon _connectionFailedIcon = null;

	private Locale _locale = null;

	/**
	 * Static, so a connection loss seen by one AEL instance changes how every instance paints
	 * until a later data event sets it back to true.
	 */
	private static boolean _serverAvailable = true;

	/**
	 * Default label and icon strings; initialiseResources overwrites these statics from the
	 * ael.uiresources bundle, so the last instance to run init sets them for all.
	 */
	static String FILE_STRING = "File";

	static char FILE_MNEMONIC = 'f';

	static String CLOSE_STRING = "Close";

	static char CLOSE_MNEMONIC = 'c';

	static String PROGRESS_STRING = "Progress";

	static String EDIT_STRING = "Edit";

	static char EDIT_MNEMONIC = 'e';

	static String SELECT_ALL_STRING = "Select All";

	static char SELECT_ALL_MNEMONIC = 'a';

	static String DESELECT_ALL_STRING = "Deselect All";

	static char DESELECT_ALL_MNEMONIC = 'd';

	static char FIND_MNEMONIC = 'f';

	static String FIND_TOOLTIP_STRING = "Find in EventList";

	static String REFRESH_TOOLTIP_STRING = "Refresh event data";

	static String REFRESH_ICON_STRING = "resources/refresh.gif";

	static String FREEZE_STRING = "Freeze";

	static char FREEZE_MNEMONIC = 'f';

	static String FREEZE_ALL_STRING = "Freeze All";

	static char FREEZE_ALL_MNEMONIC = 'l';

	static String FREEZE_ICON_STRING = "resources/freeze.gif";

	static String FREEZE_SELECTED_ICON_STRING = "resources/freezeselected.gif";

	static String FREEZE_TOOLTIP_STRING = "Freeze updates to this window";

	static String EVENT_LIST_ICON_STRING = "resources/eventlist.gif";

	static String SELECT_ALL_ICON_STRING = "resources/selectall.gif";

	static String SELECT_ALL_SELECTED_ICON_STRING = "resources/selectallselected.gif";

	static String SELECT_ALL_TOOLTIP_STRING = "Select/deselect all rows";

	static String HELP_INDEX_STRING = "Index..";

	static char HELP_INDEX_MNEMONIC = 'i';

	static String HELP_TASK_STRING = "Current Task..";

	static char HELP_TASK_MNEMONIC = 't';

	static String HELP_ABOUT_STRING = "About";

	static char HELP_ABOUT_MNEMONIC = 'a';

	static String HELP_ICON_STRING = "resources/help16.gif";

	static String HELP_TOOLTIP_STRING = "Display Help";

	static String BAD_CONNECTION_ICON_STRING = "resources/connectiondown.gif";

	static String WARNING_ICON_STRING = "resources/warning.gif";

	static String LOGO_ICON_STRING = "resources/logo.gif";

	static String ABOUT_BOX_TITLE_STRING = "About IBM Netcool/Webtop";

	/**
	 * Evaluated once at class load from Identity; initialiseResources may replace it with a bundle
	 * value.
	 */
	static String VERSION_STRING = "Version: " + Identity.getVersion();

	static String RELEASE_ID_STRING = "Release: " + Identity.getRelease();

	static String PRODUCT_STRING = Identity.getProduct() + " Active Event List";

	static String LICENCE_STRING = "Licence Version: " + Identity.getLicenceVersion();

	static String LICENCE_VENDOR = "Licence Vendor: " + Identity.getVendor();

	static String JCLASS_VERSION = "JClass Version: ";

	static String EDIT_FILTERS_STRING = "Filters..";

	static String EDIT_FILTERS_TOOLTIP_STRING = "Edit Filters..";

	static String EDIT_CURRENT_FILTER_STRING = "Edit Filter..";

	static String EDIT_CURRENT_FILTER_TOOLTIP_STRING = "Edit Current Filter";

	static char EDIT_FILTERS_MNEMONIC = 'f';

	static String FILTER_ICON_STRING = "resources/filter.gif";

	static String EDIT_VIEWS_STRING = "Views..";

	static String EDIT_VIEWS_TOOLTIP_STRING = "Edit Views..";

	static String EDIT_CURRENT_VIEW_STRING = "Edit Current View..";

	static String EDIT_CURRENT_VIEW_TOOLTIP_STRING = "Edit Current View";

	static String TOOL_INFORMATION_STRING = "Tool Information";

	static char EDIT_VIEWS_MNEMONIC = 'v';

	static String VIEW_ICON_STRING = "resources/view.gif";

	/**
	 * Compared with the ael_user_type preference in buildMenu; a match turns off tools in the
	 * alerts and tools menus.
	 */
	private static final String READ_ONLY_USER = "READ_ONLY";

	/**
	 * Created only when buildToolBar shows the filter and view section; code that uses it checks
	 * for null first.
	 */
	private JComboBox _filterCombo = null;

	/**
	 * Maps the 22-character display form of a filter name back to its full name; names of 22
	 * characters or fewer have no entry and are shown as they are.
	 */
	private HashMap longFilter = null;

	private HashMap longView = null;

	private JComboBox _viewCombo = null;

	/**
	 * Starts from the FilterName parameter and is updated when the combos select a new pair;
	 * FilterViewActionListener compares against it to skip unchanged selections.
	 */
	private String _currentFilterName = null;

	private String _currentViewName = null;

	/**
	 * Toolbar buttons are given a 28 by 28 preferred size in createButton.
	 */
	private static final int BUTTON_WIDTH = 28;

	private static final int BUTTON_HEIGHT = 28;

	/**
	 * Created in initialiseUI only when both combos exist; it listens to the combos and the view
	 * and filter managers.
	 */
	private FilterViewActionListener _filterViewActionListener = null;

	/**
	 * Static, so once set by the TEPClient parameter or the first setParameter call it switches
	 * getParameter, getCodeBase and getAppletContext to their TEP sources for every instance.
	 */
	private static boolean _tepClient = false;

	private static boolean _tepClientConnectedToWebtop = false;

	private static boolean _tepVersion2 = false;

	/**
	 * Static wrapper context built on the first TEP call to getAppletContext and returned on later
	 * calls.
	 */
	private static AppletContext _ac = null;

	/*
	 * TEP specific variables
	 */
	public static String _hostname = "localhost";

	/**
	 * Static defaults for TEP clients; the two-argument constructor overwrites host, port and both
	 * URLs.
	 */
	public static int _port = 8080;

	public static String _urlBase = "http://" + _hostname + ":8080";

	public static String _urlString = _urlBase + "/classes/";

	/**
	 * Parameter table used in place of applet tag parameters for TEP clients; setParameter creates
	 * it on first use.
	 */
	public Hashtable _aelParams = null;

	// END TEP specific variables

	private AELSettings _aelSettings;

	/**
	 * Built lazily by getContext and cached; resetContext sets it to null to force a new one.
	 */
	private Context _context = null;

	/**
	 * Created in buildUI to feed progress messages to the status bar; dataEventPerformed and paint
	 * use it.
	 */
	private ProgressMessageDespatcher _progressMessageDespatcher;

	/**
	 * Components that resetContext hands the new Context to; filled through addContextSetable.
	 */
	private Set _contextSetables;

	public AEL() {
	}

	/**
	 * Sets the static host, port and URL fields, so it changes them for every AEL in the JVM; the
	 * protocol comes from AELLoginBase.
	 */
	public AEL(String hostname, int port) {
		ClientLogger.log(3, "AEL", "constructor", "started");
		_hostname = hostname;
		_port = port;
		_urlBase = AELLoginBase.getProtocol() + "://" + _hostname + ":" + _port;
		_urlString = _urlBase + "/classes";
		ClientLogger.log(3, "AEL", "constructor", "ended");
	}

	public static boolean isTepClient() {
		return _tepClient;
	}

	static boolean isTepClientConnectedToWebtop() {
		return _tepClientConnectedToWebtop;
	}

	/**
	 * Order matters here: debug settings before any logging level applies, resources before the
	 * progress window uses PROGRESS_STRING, the data managers before initialisationLock waits on
	 * them, and buildUI before the entity listener so the panels exist when events arrive.
	 */
	public void init() {
		ClientLogger.log(3, "AEL", "init", "started.");
		String prependURI = null;
		URL url = null;
		applyDebugSettings();
		_aelSettings = new AELSettings(this);
		ClientLogger.log(3, "AEL", "init", _aelSettings.toString());
		ClientLogger.log(3, "AEL", "init", "Checking TEPClient parameter.");
		// Only the exact string "true" marks a TEP client; any other value or a missing parameter
		// leaves the flag as it was.
		String tepClientParam = getParameter("TEPClient");
		if (tepClientParam != null && tepClientParam.equals("true")) {
			_tepClient = true;
			_tepClientConnectedToWebtop = true;
		} else {
			ClientLogger.log(3, "AEL", "init", "Not a TEP client!");
		}

		// The URL is used only to build the help index address below; TEP clients parse
		// _urlString, others take the applet codebase.
		if (isTepClient()) {
			try {
				url = new URL(_urlString);
				ClientLogger.log(3, "AEL", "init", "(TepClient=" + isTepClient()
						+ ") set return url=" + url);
			} catch (Exception e) {
				ClientLogger.logException(e);
			}
		} else {
			url = getCodeBase();
		}
		ClientLogger.log(3, "AEL", "init", "(TepClient=" + isTepClient()
				+ ") set return url=" + url);
		// The URI prefix goes into the help index path between the port and the help root
		// directory.
		prependURI = AppletUtils.getURIPrefix(this);
		setLocale(getLocale());
		ClientLogger.log(3, "AEL", "init",
				"Just before calling CommunicationManagerFactory.getInstance(): context= " + this.getContext());
		// The communication manager is looked up by this applet's Context, so getContext here
		// fixes the data source, codebase and locale the Context carries.
		_communicationManager = CommunicationManagerFactory.getInstance().getCommunicationManager(getContext());
		// The cookie is handed to the communication manager unchanged and masked only in the log
		// through loggableValue.
		String cookie = getParameter("Set-Cookie");
		_communicationManager.setCookie(cookie);
		ClientLogger.log(3, "AEL", "init", "Set-Cookie = " + loggableValue("Set-Cookie", cookie));

		// initialise resources
		initialiseResources();
		ClientLogger.log(3, "AEL", "init", "passed initialiseResources");
		// initialise singletons
		initAllSingletons();
		ClientLogger.log(3, "AEL", "init", "passed initAllSingletons");

		_preferenceManager = PreferenceManager.getInstance();
		ClientLogger.log(3, "AEL", "init", "passed PreferenceManager.getInstance");
		// Created after initialiseResources so the window title uses the localized
		// PROGRESS_STRING.
		_progressWindow = AELProgressWindow.getInstance(PROGRESS_STRING, InfoMessages.I0001);
		ClientLogger.log(3, "AEL", "init", "passed ProgressWindow.getInstance");
		_progressWindow.updateBar(1, "");
		ClientLogger.log(3, "AEL", "init", "passed ProgressWindow.updateBar");
		_sessionManager = SessionManager.getInstance(_communicationManager, _preferenceManager, _progressWindow);
		ClientLogger.log(3, "AEL", "init", "passed SessionManager.getInstance");

		// The flag keeps a second init on this instance from adding the applet to the session
		// manager twice.
		if (!_registeredWithSessionManager) {
			_sessionManager.addMessageListener(this);
			_registeredWithSessionManager = true;
		}
		ClientLogger.log(3, "AEL", "init", "passed SessionManager.registered");
		DataManagerFactory factory = DataManagerFactory.getInstance();
		// The key string must match the one resetContext uses, or the two would fetch different
		// registers.
		_transientEntityRegister = (TransientEntityRegister) factory.getDataManager("TransienEntityRegister",
				getContext());
		// Only the presence of the parameter is tested, so any value, even an empty one, turns on
		// refreshing of transient entities.
		if (getParameter("refreshtransiententities") != null) {
			_transientEntityRegister.setNeedsRefreshTransientEntities(true);
		}
		_transientEntityRegister.addDataListener(this);
		ClientLogger.log(3, "AEL", "init",
				"passed _transientEntityRegister.addDataListener(this);");

		// These nine monitor keys plus the toolbar key are removed again in destroy;
		// preferenceChangePerformed only acts on the toolbar key and repaints for the rest.
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_number", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_highest", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_lowest", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_metric", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_distribution_meter", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_highest_color", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_lowest_color", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_font_name", this);
		_preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_font_size", this);

		ClientLogger.log(3, "AEL", "init", "passed adding preference change listeners");

		// Maplets registered before this applet are asked to register their preference listener
		// again before this applet joins the registry.
		Enumeration applets = AppletRegistry.getApplets();

		while (applets.hasMoreElements()) {
			Applet applet = (Applet) applets.nextElement();
			if (applet instanceof Maplet) {
				Maplet maplet = (Maplet) applet;
				maplet.registerPreferenceChangeListener();
			}
		}
		// Registering after the loop keeps this applet out of the Maplet scan above.
		AppletRegistry.register(this);

		_entityName = getParameter("EntityName");
		ClientLogger.log(3, "AEL", "init", "Entity Displayed = " + _entityName);
		// Without EntityName the fatal F0001 message is shown, the progress window is hidden and
		// init returns before any manager or UI is built, leaving _initialised false.
		if (_entityName == null) {
			Object[] args = { "EntityName" };
			String msg = MessageFormat.format(FatalMessages.F0001, args);
			serverNotResponding(msg);
			_progressWindow.setVisible(false);
			return;
		}

		String showFrameParam = null;
		showFrameParam = getParameter("ShowInFrame");
		ClientLogger.log(3, "AEL", "init", "ShowInFrame = " + showFrameParam);

		if (showFrameParam != null)
			_showInFrame = Boolean.valueOf(showFrameParam).booleanValue();

		// TEP clients get no action URL, so the OPEN_VIEW action falls through to showing the
		// frame.
		if (isTepClient()) {
			_actionURLString = null;
			_actionURLTarget = null;
		} else {
			_actionURLString = getParameter("actionurl");
			_actionURLTarget = getParameter("actionurltarget");
		}

		ClientLogger.log(3, "AEL", "init", "actionurl = " + _actionURLString
				+ " AND actionurltarget= " + _actionURLTarget);

		// TEP clients that are not version 2 switch the static help root before the help index URL
		// is built from it.
		if (isTepClient() && !getTepAELVersion2()) {
			HelpIDs.HELP_ROOT_DIR = "help/webtop";
		}

		String helpIndex = url.getProtocol() + "://" + url.getHost() + AppletUtils.getPortString(url, true)
				+ prependURI + "/" + HelpIDs.HELP_ROOT_DIR + "/";
		_helpBroker = HelpBroker.getInstance(getAppletContext(), helpIndex);
		_quickFilterManager = new QuickFilterManager();
		ClientLogger.log(3, "AEL", "init", "Creating color mgr");
		_colorManager = (ColorManager) factory.getDataManager("ColorManager", getContext());
		ClientLogger.log(3, "AEL", "init", "creating conversion mgr");
		_conversionManager = (ConversionManager) factory.getDataManager("ConversionsManager", getContext());
		ClientLogger.log(3, "AEL", "init", "creating menu mgr");
		_menuManager = (MenuManager) factory.getDataManager("MenuManager", getContext());
		// The resync started here is what initialisationLock later waits for through
		// isResynchronized.
		_menuManager.resync();
		ClientLogger.log(3, "AEL", "init", "create view mgr");
		_viewManager = (ViewManager) factory.getDataManager("ViewManager", getContext());
		ClientLogger.log(3, "AEL", "init", "Create entity mgr");
		_entityManager = (EntityManager) factory.getDataManager("EntityManager", getContext());

		try {
			int refreshMode = 0;
			// A missing parameter makes parseInt throw NumberFormatException, which is logged, and
			// the entity manager keeps its own refresh mode.
			refreshMode = Integer.parseInt(getParameter("RefreshMode"));
			_entityManager.setRefreshMode(refreshMode);

		} catch (NumberFormatException e) {
			ClientLogger.logException(e);
			ClientLogger.log(3, this.getClass().getName(), "init", e.getMessage());
		}

		ClientLogger.log(3, "AEL", "init", "Create filter mgr");
		_filterManager = (FilterManager) factory.getDataManager("FilterManager", getContext());

		ClientLogger.log(3, "AEL", "init", "Create tool mgr");
		// Registered as a ContextSetable so resetContext can give it the new Context after a data
		// source change.
		_toolManager = new ToolManager(this, getContext());
		addContextSetable(_toolManager);
		ClientLogger.log(3, "AEL", "init", "back from toolmgr const");
		_toolManager.addActionListener(this);
		ClientLogger.log(3, "AEL", "init", "toolmgr listener addition done");

		_ncwMenuMgr = new NCWMenuManager(getContext());
		addContextSetable(_ncwMenuMgr);
		// The menu manager has to be attached before buildMenu asks it for the alerts and tools
		// menus built around this tool manager.
		_toolManager.setMenuMgr(_ncwMenuMgr);
		ClientLogger.log(3, "AEL", "init", "back from NCWMEnumgr and toolmgr.setmenumgr");

		ClientLogger.log(3, "AEL", "init", "back from entitymgr");
		ClientLogger.log(3, "AEL", "init", "about to invoke spin resync loop");
		// Blocks the init thread, with no timeout, until the configuration managers and session
		// validation are done.
		initialisationLock();
		try {
			// A failure is logged and init goes on, leaving _preferencesWindow with whatever value
			// it held before.
			_preferencesWindow = PreferencesWindow.getInstance(_preferenceManager, getAppletContext(), getContext());
		} catch (Exception e) {
			ClientLogger.logException(e);
		}
		_dispatcher = CommandDispatcher.getInstance();
		registerWithDispatcher();
		buildUI();
		// _entity is taken after buildUI, so getTitleText inside buildUI sees no entity display
		// name yet.
		_entity = _entityManager.addEntityListener(_entityName, this);
		_entityManager.addDataListener(this);
		// Set before initialiseUI so this applet counts itself as initialised when the applets on
		// the page are scanned there.
		_initialised = true;

		initialiseUI();

		// Loaded last; paint calls before this find null icons, and paintIcon returns without
		// drawing.
		_connectionFailedIcon = ResourceManager.loadIcon(this, BAD_CONNECTION_ICON_STRING);
		_warningIcon = ResourceManager.loadIcon(this, WARNING_ICON_STRING);

	}

	// Waits until the configuration managers are loaded and the session is validated
	private void initialisationLock() {
		// Spins until every configuration manager has resynchronised, the session is no longer
		// validating, and the view and filter managers are initialised. There is no timeout, so a
		// manager that never becomes ready blocks the caller for good. In init that caller is the
		// applet start-up thread, and in resetContext it is a background thread started by
		// reloadAEL.
		while (!_conversionManager.isResynchronized() || !_menuManager.isResynchronized()
				|| !_colorManager.isResynchronized() || _sessionManager.isValidating()
				|| !_viewManager.isInitialised() || !_filterManager.isInitialised()) {
			// Each pass logs one message per manager that is still not ready, so the log shows
			// which condition is holding the loop.
			if (!_conversionManager.isResynchronized())
				ClientLogger.log(1, InfoMessages.I0010);
			if (!_menuManager.isResynchronized())
				ClientLogger.log(1, InfoMessages.I0011);
			if (!_colorManager.isResynchronized())
				ClientLogger.log(1, InfoMessages.I0009);
			if (_sessionManager.isValidating())
				ClientLogger.log(1, InfoMessages.I0002);
			if (!_viewManager.isInitialised())
				ClientLogger.log(1, InfoMessages.I0012);
			if (!_filterManager.isInitialised())
				ClientLogger.log(1, InfoMessages.I0036);
			try {
				// Sleeps a random time from 0 up to just under 2000 ms; a Math.random value of
				// 0.25 gives 500 ms.
				Thread.sleep((long) (Math.random() * 2000));
			} catch (Exception e) {
				ClientLogger.logException(e);
				ClientLogger.log(1, "AEL.init() loading config... " + e.getMessage());
			}
		}
	}

	/**
	 * Runs before init reads the TEPClient parameter, so the TEP branch is taken here only when
	 * setParameter was called before init.
	 */
	private void applyDebugSettings() {
		String debugStr = null;
		String edtDebug = null;
		// TEP clients get the fixed level 9 and no EDT debugging, whatever their parameters say.
		if (_tepClient) {
			debugStr = "9";
			edtDebug = "false";
			Utility.setAppletDebug(Integer.parseInt(debugStr));
			if (Boolean.valueOf(edtDebug).booleanValue()) {
				RepaintManager.setCurrentManager(new EDTDebugRepaintManager());
			}

		} else {
			ClientLogger.log(3, "AEL", "applyDebugSettings", "TESTING CONSOLE");
			// The DebugLevel parameter wins; the system property is read only when the parameter
			// is missing, and a non-numeric value is logged and ignored.
			debugStr = getParameter("DebugLevel");
			ClientLogger.log(3, "AEL", "applyDebugSettings", "DebugLevel = " + debugStr);
			if (debugStr == null) {
				debugStr = System.getProperty("com.velvedex.ncw.applet.debuglevel");
				ClientLogger.log(3, "AEL", "applyDebugSettings",
						"DebugLevel is null: com.velvedex.ncw.applet.debuglevel = " + debugStr);
			}
			if (debugStr != null) {
				try {
					Utility.setAppletDebug(Integer.parseInt(debugStr));
				} catch (NumberFormatException nfe) {
					ClientLogger.log(0, "AEL", "applyDebugSettings", nfe.toString());
				}
			}
			// The EDT debug repaint manager is installed JVM-wide only when the system property
			// parses to true.
			edtDebug = System.getProperty("com.velvedex.ncw.applet.edtdebug", "false");
			ClientLogger.log(3, "AEL", "applyDebugSettings",
					"com.velvedex.ncw.applet.edtdebug = " + edtDebug);
			if (Boolean.valueOf(edtDebug).booleanValue()) {
				RepaintManager.setCurrentManager(new EDTDebugRepaintManager());
			}
		}
	}

	/**
	 * Sets up the one-shot DeferredEventListener and the combo listener, then starts the refresh
	 * thread and fires the first updates once start-up of the AEL applets counted below is
	 * complete.
	 */
	private void initialiseUI() {
		/*
		 * Set this early so that any notifications can be passed to the user
		 * almost as soon as the UI is ready.
		 */
		NotifyManager.setAppletContext(getAppletContext());

		// Holds the event panel back until both an entity event and a view manager event have
		// arrived; see DeferredEventListener.
		DeferredEventListener initializationDataListener = new DeferredEventListener();
		_entityManager.addEntityListener(_entityName, initializationDataListener);
		_viewManager.addViewListener(_entityName, initializationDataListener);
		// Both combos exist only when buildToolBar showed the filter and view section.
		if (_filterCombo != null && _viewCombo != null) {
			_filterViewActionListener = new FilterViewActionListener();
			_filterCombo.addActionListener(_filterViewActionListener);
			_viewCombo.addActionListener(_filterViewActionListener);
		}

		boolean showMonitorTab = true;

		// TEP clients hide the monitor tab and start at once without looking at other applets.
		if (_tepClient) {
			showMonitorTab = false;
			_entityManager.maybeStartRefreshThread();
			_viewManager.fireUpdate();
			_entityManager.fireUpdate();
			_progressWindow.updateBar(100, InfoMessages.I0017);
			_progressWindow.setVisible(false);

		} else {
			AppletContext ac = getAppletContext();
			Enumeration i = ac.getApplets();
			int numAELApplets = 0;
			int numInitialised = 0;
			// For desktop users the scan is skipped, both counts stay 0, and the refresh starts.
			// Otherwise the loop stops at the first AEL shown in a frame, so the counts cover only
			// the applets up to it: with A initialised and in a frame first, the counts are 1 and
			// 1.
			if (!_sessionManager.isDesktopUser()) {
				showMonitorTab = _showInFrame;
				while (i.hasMoreElements()) {
					Applet applet = (Applet) i.nextElement();
					if (applet instanceof AEL) {
						numAELApplets++;
						if (((AEL) applet)._initialised)
							numInitialised++;
						if (((AEL) applet)._showInFrame) {
							showMonitorTab = true;

							break;
						}
					}
				}
			}
			Object[] args = { new Integer(numAELApplets), new Integer(numInitialised) };
			ClientLogger.log(3, getClass().getName(), "maybeInitialiseUI",
					DebugMessages.D0003, args);

			// When the counts are equal the entity refresh thread starts, both managers push their
			// first updates and the shared progress window closes.
			if (numInitialised == numAELApplets) {
				_entityManager.maybeStartRefreshThread();
				_viewManager.fireUpdate();
				_entityManager.fireUpdate();
				_progressWindow.updateBar(100, InfoMessages.I0017);
				_progressWindow.setVisible(false);
			}
		}
		// The monitor preferences pane is shown only when showMonitorTab ended up true.
		_preferencesWindow.setPaneVisible(PreferencesWindow.MONITOR_PREFERENCES_STRING, showMonitorTab);
	}

	/**
	 * Builds either the frame layout, with the monitor in the applet area, or the in-page layout,
	 * around one event panel, toolbar, menu bar and status panel.
	 */
	private void buildUI() {
		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		URL url = null;
		if (_tepClient) {
			try {
				url = new URL(_urlString);
			} catch (Exception e) {
				ClientLogger.logException(e);
			}
		} else {
			url = getCodeBase();
		}
		// _entity is still null when init calls this, so the title holds only the server address
		// and context path.
		String title = getTitleText();
		_eventPanel = new EventPanel(_toolManager, _quickFilterManager, getContext());
		addContextSetable(_eventPanel);

		_toolBar = buildToolBar();
		// When the settings allow a toolbar, the preference's boolean result sets its first
		// visibility and preferenceChangePerformed follows later changes of that key.
		if (_aelSettings.isShowToolBar()) {
			_showToolBar = _preferenceManager.addBooleanPreferenceListener("ael_user_properties_show_toolbar", this);
		} else {
			_showToolBar = false;
		}
		_toolBar.setVisible(_showToolBar);

		buildMenu();
		_menuManager.addDataListener(this);

		// Registered as an entity listener so it tracks the same entity as the event panel;
		// entityConfigChanged moves it when the entity changes.
		_summaryBar = new SummaryBar(_quickFilterManager, _preferenceManager, getContext());
		addContextSetable(_summaryBar);
		_entityManager.addEntityListener(_entityName, _summaryBar);

		// Pane 0 carries messages and is 400 pixels wide, pane 1 the user name, pane 2 the server
		// host and port string.
		_statusBar = new StatusBar(3);
		// _dataSource has been filled by the getContext calls in init, so the bar is named after
		// the data source.
		_statusBar.setName(_dataSource);

		_statusBar.setText(InfoMessages.I0021);
		_statusBar.setPaneWidth(0, 400);
		_statusBar.setText(_sessionManager.getUsername(), 1);
		_statusBar.setText(url.getHost() + AppletUtils.getPortString(url, true), 2);

		// Messages from the managers, tools and event panel all end up in the status bar; destroy
		// and resetContext remove the same registrations.
		_entityManager.addEntityMessageListener(_entityName, _statusBar);
		_entityManager.addMessageListener(_statusBar);
		_colorManager.addMessageListener(_statusBar);
		_conversionManager.addMessageListener(_statusBar);
		_menuManager.addMessageListener(_statusBar);
		_toolManager.addMessageListener(_statusBar);
		_eventPanel.addMessageListener(_statusBar);

		_progressMessageDespatcher = new ProgressMessageDespatcher();
		_progressMessageDespatcher.addMessageListener(_statusBar);

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
		// The summary and status bars are added only when the settings enable them, but both are
		// built and wired either way.
		if (_aelSettings.isShowSummaryBar())
			statusPanel.add(_summaryBar);
		if (_aelSettings.isShowStatusBar())
			statusPanel.add(_statusBar);
		// Frame mode: the event list lives in an AELFrame and the applet area shows the monitor;
		// TEP clients get no menu bar in the frame.
		if (_showInFrame) {
			_frame = new AELFrame(title);
			_frame.getContentPane().setLayout(new BorderLayout());
			JPanel topPane = new JPanel(new BorderLayout());
			if (!isTepClient() && _aelSettings.isShowMenuBar())
				topPane.add(_menuBar, BorderLayout.NORTH);
			topPane.add(_toolBar, BorderLayout.CENTER);
			_frame.getContentPane().add(topPane, BorderLayout.NORTH);
			_frame.getContentPane().add(_eventPanel, BorderLayout.CENTER);
			_frame.getContentPane().add(statusPanel, BorderLayout.SOUTH);
			try {
				Icon icon = ResourceManager.loadIcon(this, EVENT_LIST_ICON_STRING);
				if (icon != null)
					_frame.setIconImage(((ImageIcon) icon).getImage());
			} catch (Exception e) {
				ClientLogger.log(0, "AEL.buildUI() failed to set frame icon.");
			}
			_quickFilterManager.addMessageListener((AELFrame) _frame);
			// Stored sizes are raised to at least 300 by 200; a stored 250 by 500 gives 300 by
			// 500.
			int width = _preferenceManager.getIntegerValue("ael_user_properties_eventlist_width");
			int height = _preferenceManager.getIntegerValue("ael_user_properties_eventlist_height");
			int minwidth = 300;
			int minheight = 200;
			width = width > minwidth ? width : minwidth;
			height = height > minheight ? height : minheight;
			_frame.setSize(width, height);
			CenterParc.centerOnScreen(_frame);
			// Set up the Monitor display
			String metricLabel = null;
			// MetricLabel defaults to "Metric:" when the parameter is missing.
			metricLabel = getParameter("MetricLabel");
			if (metricLabel == null)
				metricLabel = "Metric:";
			_monitor = new MonitorPanel(metricLabel, getContext());
			_monitor.setEntityName(_entityName);
			_monitor.addActionListener(this);
			_monitor.addMouseListener(new MonitorMouseAdapter());
			container.add(_monitor, BorderLayout.CENTER);
			addContextSetable(_monitor);
		} else {
			// In-page mode: a title label, menu bar and toolbar sit above the event panel inside a
			// black border.
			JPanel topPane = new JPanel(new BorderLayout());
			_inPlaceTitleBar = new JLabel(" " + title);
			_inPlaceTitleBar.setOpaque(true);
			_inPlaceTitleBar.setBackground(getBackground().darker().darker());
			_inPlaceTitleBar.setForeground(getBackground().brighter().brighter());
			if (_aelSettings.isShowTitleBar()) {
				topPane.add(_inPlaceTitleBar, BorderLayout.NORTH);
				// Each quick filter message is appended to the title, so the label shows the
				// current quick filter state.
				_quickFilterManager.addMessageListener(new MessageListener() {
					public void messageReceived(MessageEvent me) {
						_inPlaceTitleBar.setText(" " + getTitleText() + me.getMessage());
					}
				});
			}
			if (!isTepClient() && _aelSettings.isShowMenuBar())
				topPane.add(_menuBar, BorderLayout.CENTER);
			topPane.add(_toolBar, BorderLayout.SOUTH);

			JPanel mainPane = new JPanel(new BorderLayout());
			mainPane.setBorder(BorderFactory.createLineBorder(Color.black));
			mainPane.add(topPane, BorderLayout.NORTH);
			mainPane.add(_eventPanel, BorderLayout.CENTER);
			mainPane.add(statusPanel, BorderLayout.SOUTH);
			container.add(mainPane, BorderLayout.CENTER);

		}
		validate();

		// A missing or non-numeric UpdateRetryCount is logged and the event panel keeps its
		// default error count.
		try {
			int retrycount = Integer.parseInt(getParameter("UpdateRetryCount"));
			_eventPanel.setMaxDataSourceErrorCount(retrycount);
			ClientLogger.log(2, "UpdateRetryCount:" + retrycount);

		} catch (Exception e) {
			ClientLogger.log(3, "AEL", "buildUI",
					"Caught exception processing UpdateRetryCount:" + e.getMessage());
		}
	}

	/**
	 * Undoes init in roughly reverse order; the null checks let it run after init stopped early on
	 * a missing EntityName, when only the session, preference and transient entity parts exist.
	 */
	public void destroy() {
		if (_preferenceManager != null) {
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
		// The menu manager listener was added in buildUI, so it is removed before the menu manager
		// reference is dropped below.
		if (_menuManager != null)
			_menuManager.removeDataListener(this);
		// The frame is removed from the quick filter listeners before it is disposed, so no
		// message reaches a disposed frame.
		if (_frame != null) {
			_quickFilterManager.removeMessageListener((AELFrame) _frame);
			_frame.dispose();
			_frame = null;
		}

		// The event panel is unhooked from the menu, conversion and view managers before its own
		// dispose.
		if (_eventPanel != null) {
			_menuManager.removeDataListener(_eventPanel);
			_conversionManager.removeDataListener(_eventPanel);
			_viewManager.removeViewListener(_entityName, _eventPanel);
			_eventPanel.dispose();
			_eventPanel = null;
		}
		if (_monitor != null) {
			_monitor.dispose();
			_monitor = null;
		}
		if (_summaryBar != null && _entityManager != null) {
			_entityManager.removeEntityListener(_entityName, _summaryBar);
			_summaryBar.dispose();
			_summaryBar = null;
		}
		if (_statusBar != null) {
			_entityManager.removeMessageListener(_statusBar);
			_colorManager.removeMessageListener(_statusBar);
			_conversionManager.removeMessageListener(_statusBar);
			_menuManager.removeMessageListener(_statusBar);
			_toolManager.removeMessageListener(_statusBar);

			_progressMessageDespatcher.removeMessageListener(_statusBar);
			_progressMessageDespatcher = null;

			_statusBar = null;
		}
		// Removes the entity listener added in init; it needs the entity name, which is cleared
		// right after.
		if (_entityManager != null && _entityName != null) {
			_entityManager.removeEntityListener(_entityName, this);
			_entityManager.removeDataListener(this);
		}

		_entityName = null;
		_toolManager = null;
		if (_filterViewActionListener != null) {
			_filterViewActionListener.destroy();
		}
		_filterViewActionListener = null;
		_quickFilterManager = null;
		_alertsMenu = null;
		if (_transientEntityRegister != null)
			_transientEntityRegister.removeDataListener(this);
		if (_dispatcher != null)
			_dispatcher.removeHandler("resync all", this);
		_dispatcher = null;

		_communicationManager = null;
		_colorManager = null;
		_conversionManager = null;
		_entityManager = null;
		_viewManager = null;
		_menuManager = null;
		_filterManager = null;
		_ncwMenuMgr = null;
		_storeSinglMgr = null;

		// The session manager is static, so only this applet's registration is removed and the
		// manager stays for other instances.
		if (_sessionManager != null)
			_sessionManager.removeMessageListener(this);
		AppletRegistry.unRegister(this);

		if (_aelParams != null) {
			_aelParams.clear();
			_aelParams = null;

		}
		_aelSettings = null;
		_entity = null;
		// remove all listeners to this applet
		if (_itmCommListeners != null)
			_itmCommListeners.removeAllElements();
		if (longFilter != null) {
			longFilter.clear();
			longFilter = null;

		}
		if (longView != null) {
			longView.clear();
			longView = null;
		}

		// Clearing the content pane releases the monitor or in-page panels built in buildUI.
		getContentPane().removeAll();

	}

	/**
	 * Type 1 gives a toggle button, any other value a push button; icons are optional, and
	 * listeners are added in array order, so they are called in that order by Swing.
	 */
	private AbstractButton createButton(String actionCommand, ActionListener[] actionListeners, String tooltip,
			String iconName, String selectedIconName, int type) {
		Dimension size = new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT);
		AbstractButton btn;
		if (type == 1) {
			btn = new JToggleButton();
		} else {
			btn = new JButton();
		}
		if (iconName != null) {
			Icon icon = ResourceManager.loadIcon(this, iconName);
			btn.setIcon(icon);
		}
		if (selectedIconName != null) {
			Icon icon = ResourceManager.loadIcon(this, selectedIconName);
			btn.setSelectedIcon(icon);
		}
		for (int i = 0; i < actionListeners.length; ++i)
			btn.addActionListener(actionListeners[i]);
		btn.setActionCommand(actionCommand);
		btn.setToolTipText(tooltip);
		btn.setPreferredSize(size);
		return btn;
	}

	/**
	 * Builds the buttons left to right: refresh, freeze, optional select and copy, find, optional
	 * preferences, the filter and view section, then help.
	 */
	private JToolBar buildToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);

		// Refresh
		ActionListener[] actionListeners = { _entityManager };
		// Refresh goes straight to the entity manager as its action listener, not through this
		// applet.
		toolBar.add(createButton(Resources.REFRESH_STRING, actionListeners, REFRESH_TOOLTIP_STRING,
				REFRESH_ICON_STRING, null, 0));

		// Freeze
		ActionListener[] actionListeners1 = { this };
		_freezeBtn = createButton(FREEZE_STRING, actionListeners1, FREEZE_TOOLTIP_STRING, FREEZE_ICON_STRING,
				FREEZE_SELECTED_ICON_STRING, 1);
		toolBar.add(_freezeBtn);
		toolBar.addSeparator();

		// Select All
		boolean allowSelect = _preferenceManager.getBooleanValue("ael_user_properties_allow_select");
		// The event panel is listed before this applet, so it reacts to the toggle before
		// actionPerformed syncs _selectAllBtn.
		if (allowSelect) {
			ActionListener[] actionListeners2 = { _eventPanel, this };
			_selectAllBtn = createButton(SELECT_ALL_STRING, actionListeners2, SELECT_ALL_TOOLTIP_STRING,
					SELECT_ALL_ICON_STRING, SELECT_ALL_SELECTED_ICON_STRING, 1);
			toolBar.add(_selectAllBtn);
		}
		// Copy
		if (isTepClient() && allowSelect) {
			// Copy on the toolbar is offered only to TEP clients that allow selection; others get
			// it from the Edit menu.
			ActionListener[] actionListeners2 = { _eventPanel };
			AbstractButton btn = createButton(Resources.COPY_STRING, actionListeners2, Resources.COPY_TOOLTIP_STRING,
					Resources.COPY_ICON_STRING, Resources.COPY_ICON_STRING, 0);
			toolBar.add(btn);
		}

		// Find
		ActionListener[] actionListeners2 = { _eventPanel };
		toolBar.add(createButton(Resources.FIND_STRING, actionListeners2, FIND_TOOLTIP_STRING,
				Resources.FIND_ICON_STRING, null, 0));

		// Preferences
		if (isTepClient()) {
			boolean editPreferences = _preferenceManager.getBooleanValue("ael_user_properties_show_preferences");
			if (editPreferences) {
				ActionListener[] actionListeners3 = { this };
				AbstractButton btn = createButton(Resources.PREFERENCES_STRING, actionListeners3,
						Resources.PREFERENCES_TOOLTIP_STRING, Resources.PREFERENCES_ICON_STRING,
						Resources.PREFERENCES_ICON_STRING, 0);
				toolBar.addSeparator();
				toolBar.add(btn);
			}
		}

		// Filters / Views
		toolBar.addSeparator();
		// Combos are capped at 250 by 28 so long lists do not widen the toolbar.
		Dimension maxComboSize = new Dimension(250, 28);

		// The filter and view section needs a desktop user with filter and view rights and the
		// setting turned on; otherwise both combos stay null.
		if (_sessionManager.isDesktopUser() && _sessionManager.userCanUseFiltersAndViews()
				&& _aelSettings.isShowFiltersViews()) {

			// Edit Current Filter
			if (_sessionManager.userCanEditFilters()) {
				ActionListener[] actionListeners3 = { this };
				toolBar.add(createButton(EDIT_CURRENT_FILTER_STRING, actionListeners3,
						EDIT_CURRENT_FILTER_TOOLTIP_STRING, FILTER_ICON_STRING, null, 0));
			}

			// Filter combo box
			_filterCombo = new JComboBox();
			_filterCombo.setMaximumSize(maxComboSize);
			String[] filters = _filterManager.getSortedFilters(getLocale());
			// With no filter list the combo keeps its empty model and longFilter stays null.
			if (filters == null)
				_filterCombo.setSelectedIndex(-1);
			else {
				// long names are shortened for display and mapped back to the full name
				longFilter = new HashMap();
				// Names over 22 characters are cut for display and mapped back; "Critical events
				// from all routers" shows as "Critical events from a". Two names sharing their
				// first 22 characters map to one key and the later one wins.
				for (int i = 0; i < filters.length; i++) {
					if (filters[i].length() > 22) {
						String value = filters[i];
						filters[i] = filters[i].substring(0, 22);
						longFilter.put(filters[i], value);
					}

				}
				ComboBoxModel fdm = new DefaultComboBoxModel(filters);
				_filterCombo.setModel(fdm);
			}

			// The selection is set before FilterViewActionListener is attached in initialiseUI, so
			// no transient entity is registered by this preselection.
			_currentFilterName = getParameter("FilterName");

			if (_currentFilterName != null) {
				if (longFilter != null && longFilter.containsValue(_currentFilterName))
					_filterCombo.setSelectedItem(_currentFilterName.substring(0, 22));
				else
					_filterCombo.setSelectedItem(_currentFilterName);
			} else
				_filterCombo.setSelectedItem(null);

			toolBar.add(_filterCombo);
			toolBar.addSeparator();

			// Edit Current View
			if (_sessionManager.userCanEditViews()) {
				ActionListener[] actionListeners3 = { this };
				toolBar.add(createButton(EDIT_CURRENT_VIEW_STRING, actionListeners3, EDIT_CURRENT_VIEW_TOOLTIP_STRING,
						VIEW_ICON_STRING, null, 0));
			}

			// View combo box
			_viewCombo = new JComboBox();
			_viewCombo.setMaximumSize(maxComboSize);
			// The view list is sorted with this applet's locale, like the filter list.
			String[] views = Utility.sortStringArray(_viewManager.getUserViews(), getLocale());

			longView = new HashMap();
			for (int i = 0; i < views.length; i++) {
				if (views[i].length() > 22) {
					String value = views[i];
					views[i] = views[i].substring(0, 22);
					longView.put(views[i], value);
				}

			}

			DefaultComboBoxModel vdm = new DefaultComboBoxModel(views);
			_viewCombo.setModel(vdm);

			_currentViewName = getParameter("ViewName");

			if (_currentViewName != null) {
				if (longView != null && longView.containsValue(_currentViewName))
					_viewCombo.setSelectedItem(_currentViewName.substring(0, 22));
				else
					_viewCombo.setSelectedItem(_currentViewName);
			} else
				_viewCombo.setSelectedItem(null);

			toolBar.add(_viewCombo);
			toolBar.addSeparator();
		}
		// Help is added last, outside every condition, so every toolbar has it.
		ActionListener[] actionListeners3 = { this };
		toolBar
				.add(createButton(HELP_TASK_STRING, actionListeners3, HELP_TOOLTIP_STRING, HELP_ICON_STRING, null, 0));

		return toolBar;
	}

	/**
	 * Rebuilds the whole menu bar in place; dataEventPerformed calls it again when the menu
	 * manager changes, so old alerts and tools menus are discarded first.
	 */
	private void buildMenu() {

		if (_menuBar != null)
			_menuBar.removeAll();
		else
			_menuBar = new JMenuBar();

		JMenu fileMenu = new JLightWeightMenu(FILE_STRING);
		fileMenu.setMnemonic(FILE_MNEMONIC);
		JMenuItem mi;
		mi = SmartMenu.createMenuItem(CLOSE_STRING, CLOSE_MNEMONIC, null, CLOSE_STRING, this, 0, false, KeyEvent.VK_F4,
				KeyEvent.CTRL_MASK);
		// Close only hides a frame, so it is disabled in in-page mode.
		mi.setEnabled(_showInFrame);
		fileMenu.add(mi);
		_menuBar.add(fileMenu);

		boolean allowSelect = _preferenceManager.getBooleanValue("ael_user_properties_allow_select");
		boolean editPreferences = _preferenceManager.getBooleanValue("ael_user_properties_show_preferences");
		boolean isDesktopUser = _sessionManager.isDesktopUser();

		boolean editFilters, editViews;
		// Filter and view editing are offered only when the settings show filters and views and
		// the session grants the right.
		editFilters = _aelSettings.isShowFiltersViews() ? _sessionManager.userCanEditFilters() : false;
		editViews = _aelSettings.isShowFiltersViews() ? _sessionManager.userCanEditViews() : false;

		JMenu editMenu = new JLightWeightMenu(EDIT_STRING);
		editMenu.setMnemonic(EDIT_MNEMONIC);

		if (allowSelect) {
			try {
				// Copy appears only when ClipboardTransferer reports no active security manager; a
				// failure of that check is logged and copy is left out.
				if (!ClipboardTransferer.securityManagerIsActive()) {
					editMenu.add(SmartMenu.createMenuItem(Resources.COPY_STRING, Resources.COPY_MNEMONIC, null,
							Resources.COPY_STRING, _eventPanel, 0, false, KeyEvent.VK_C, KeyEvent.CTRL_MASK));
					editMenu.addSeparator();
				}
			} catch (Exception e) {
				ClientLogger.logException(e);
			}

			editMenu.add(SmartMenu.createMenuItem(SELECT_ALL_STRING, SELECT_ALL_MNEMONIC, null, SELECT_ALL_STRING,
					this, 0, false, KeyEvent.VK_S, KeyEvent.CTRL_MASK));
			editMenu.add(SmartMenu.createMenuItem(DESELECT_ALL_STRING, DESELECT_ALL_MNEMONIC, null, DESELECT_ALL_STRING,
					this, 0, false, KeyEvent.VK_E, KeyEvent.CTRL_MASK));
		}

		// The editor entries also need a desktop user with filter and view rights, matching the
		// toolbar section.
		if (isDesktopUser && _sessionManager.userCanUseFiltersAndViews() && (editFilters || editViews)) {
			editMenu.addSeparator();
			if (editFilters)
				editMenu.add(SmartMenu.createMenuItem(EDIT_FILTERS_STRING, EDIT_FILTERS_MNEMONIC, null,
						EDIT_FILTERS_STRING, this, 0, false, KeyEvent.VK_F, KeyEvent.CTRL_MASK));
			if (editViews)
				editMenu.add(SmartMenu.createMenuItem(EDIT_VIEWS_STRING, EDIT_VIEWS_MNEMONIC, null, EDIT_VIEWS_STRING,
						this, 0, false, KeyEvent.VK_V, KeyEvent.CTRL_MASK));
		}

		if (editPreferences) {
			if (allowSelect)
				editMenu.addSeparator();
			editMenu.add(SmartMenu.createMenuItem(Resources.PREFERENCES_STRING, Resources.PREFERENCES_MNEMONIC, null,
					Resources.PREFERENCES_STRING, this, 0, true, KeyEvent.VK_P, KeyEvent.SHIFT_MASK));
		}
		_menuBar.add(editMenu);

		JMenu viewMenu = new JLightWeightMenu(Resources.VIEW_STRING);
		viewMenu.setMnemonic(Resources.VIEW_MNEMONIC);
		mi = SmartMenu.createMenuItem(Resources.REFRESH_STRING, Resources.REFRESH_MNEMONIC, null,
				Resources.REFRESH_STRING, _entityManager, 0, false, KeyEvent.VK_R, KeyEvent.CTRL_MASK);

		viewMenu.add(mi);
		_freezeMenuItem = SmartMenu.createMenuItem(FREEZE_STRING, FREEZE_MNEMONIC, null, FREEZE_STRING, this,
				1, false, KeyEvent.VK_Z, KeyEvent.CTRL_MASK);
		viewMenu.add(_freezeMenuItem);
		_freezeAllMenuItem = SmartMenu.createMenuItem(FREEZE_ALL_STRING, FREEZE_ALL_MNEMONIC, null, FREEZE_ALL_STRING,
				this, 1, false, KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
		viewMenu.add(_freezeAllMenuItem);
		viewMenu.addSeparator();

		viewMenu.add(SmartMenu.createMenuItem(Resources.FIND_STRING, FIND_MNEMONIC, null, Resources.FIND_STRING,
				_eventPanel, 0, false, KeyEvent.VK_F, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
		_menuBar.add(viewMenu);
		if (_alertsMenu != null)
			_ncwMenuMgr.discardMenu(_alertsMenu);

		// A read-only user type still gets the menus, but with tools turned off.
		String userType = _preferenceManager.getStringValue("ael_user_type");
		boolean allowTools = !userType.equals(READ_ONLY_USER);

		try {
			// The alerts menu acts on the event panel's rows; the tools menu gets no panel. A
			// failed build is logged and that menu is left out.
			_alertsMenu = _ncwMenuMgr.getMenu("alerts", _toolManager, _eventPanel, true, allowTools, isTepClient());
		} catch (Exception e) {
			ClientLogger.logException(e);
		}
		if (_alertsMenu != null)
			_menuBar.add(_alertsMenu);

		if (_toolsMenu != null)
			_ncwMenuMgr.discardMenu(_toolsMenu);

		try {
			_toolsMenu = _ncwMenuMgr.getMenu("tools", _toolManager, null, true, allowTools, isTepClient());
		} catch (Exception e) {
			ClientLogger.logException(e);
		}
		if (_toolsMenu != null)
			_menuBar.add(_toolsMenu);
		// Help index and about have no accelerator (-1); current task uses F1.
		JMenu helpMenu = new JLightWeightMenu(Resources.HELP_STRING);
		helpMenu.setMnemonic(Resources.HELP_MENU_MNEMONIC);
		helpMenu.add(SmartMenu.createMenuItem(HELP_INDEX_STRING, HELP_INDEX_MNEMONIC, null, HELP_INDEX_STRING, this,
				0, false, -1, -1));
		helpMenu.add(SmartMenu.createMenuItem(HELP_TASK_STRING, HELP_TASK_MNEMONIC, null, HELP_TASK_STRING, this, 0,
				false, KeyEvent.VK_F1, 0));
		helpMenu.addSeparator();
		helpMenu.add(SmartMenu.createMenuItem(HELP_ABOUT_STRING, HELP_ABOUT_MNEMONIC, null, HELP_ABOUT_STRING, this,
				0, false, -1, -1));
		_menuBar.add(helpMenu);

	}

	/**
	 * Dispatches on the action command, which is the label text set by initialiseResources, so
	 * menu items and buttons built from the same strings share one branch. Close is tested on its
	 * own; the rest form one else-if chain.
	 */
	public void actionPerformed(ActionEvent ae) {
		String ac = ae.getActionCommand();
		Object src = ae.getSource();

		if (ac.equals(CLOSE_STRING) && _frame != null) {
			_frame.setVisible(false);
		}

		// Freeze changes only this window: menu item, button, event panel and summary bar are set
		// from the source's state.
		if (ac.equals(FREEZE_STRING)) {
			if (src instanceof AbstractButton) {
				AbstractButton btn = (AbstractButton) ae.getSource();
				boolean isFrozen = btn.isSelected();
				_freezeMenuItem.setSelected(isFrozen);
				_freezeBtn.setSelected(isFrozen);
				if (_eventPanel != null)
					_eventPanel.setFrozen(isFrozen);
				if (_summaryBar != null)
					_summaryBar.setFrozen(isFrozen);
			}
		}

		else if (ac.equals(FREEZE_ALL_STRING)) {
			// Freeze All passes the source's state to setFreezeAll, which also updates other AEL
			// applets' menu items.
			if (src instanceof AbstractButton) {
				AbstractButton btn = (AbstractButton) ae.getSource();
				boolean isFrozen = btn.isSelected();
				setFreezeAll(isFrozen);
			}
		}

		else if (ac.equals(SELECT_ALL_STRING)) {
			// The toolbar toggle selects or clears by its own state; the menu item always selects
			// and marks the button.
			if (src instanceof JToggleButton) {
				if (((JToggleButton) src).isSelected()) {
					_eventPanel.selectAll();
					_eventPanel.requestFocus();
					_selectAllBtn.setSelected(true);
				} else {
					_eventPanel.deSelectAll();
					_selectAllBtn.setSelected(false);
				}
			} else {
				_eventPanel.selectAll();
				_selectAllBtn.setSelected(true);
			}
		}

		else if (ac.equals(DESELECT_ALL_STRING)) {
			// Deselecting also asks the entity manager to resync with true.
			_eventPanel.deSelectAll();
			_selectAllBtn.setSelected(false);
			_entityManager.resync(true);
		}

		else

		if (ae.getSource() instanceof ToolExecutor) {
			// After an SQL tool a topped entity with a top-N refresh of 1 resyncs with false,
			// other topped entities with true, untopped ones with false; a denied tool shows a
			// dialog and forces a full resync.
			if (ac.equals("sql_tool_executed")) {
				if (_entity.isTopped()) {
					if (_entity.getTopNRefresh() == 1)
						_entityManager.resync(false);
					else
						_entityManager.resync(true);
				} else
					_entityManager.resync(false);
			} else if (ac.equals("sql_tool_denied") || ac.equals("tool_denied")) {
				JOptionPane.showMessageDialog(this, InfoMessages.I0300, TOOL_INFORMATION_STRING,
						JOptionPane.ERROR_MESSAGE);
				resyncAll(true);
			}
		}

		else if (ac.equals(Resources.PREFERENCES_STRING)) {
			// The window is refreshed from this applet's settings before it is shown.
			_preferencesWindow.updateUI(_aelSettings);
			_preferencesWindow.setVisible(true);

		}

		else if (ac.equals(Resources.REFRESH_STRING)) {
			_entityManager.actionPerformed(ae);
		}

		else if (ac.equals(Resources.OPEN_VIEW_STRING)) {
			// With an action URL the page opens it in the configured target, or "_blank" by
			// default, and returns; a malformed URL is logged and the frame is not shown.
			if (_actionURLString != null) {
				try {
					AppletContext apc = getAppletContext();
					URL url = new URL(_actionURLString);
					String target = _actionURLTarget == null ? "_blank" : _actionURLTarget;
					apc.showDocument(url, target);
					return;
				} catch (MalformedURLException e) {
					ClientLogger.logException(e);
					Object[] args = { e.getMessage(), _actionURLString };
					ClientLogger.log(2, getClass().getName(), "actionPerformed",
							ErrorMessages.E0081, args);
					return;
				}
			}

			// Without an action URL the frame is shown and restored from its iconified state.
			if (_frame != null) {
				_frame.setVisible(true);
				_frame.setState(Frame.NORMAL);
				_frame.validate();
			}
		}

		else if (ac.equals(HELP_INDEX_STRING)) {
			try {
				// TEP clients that are not version 2 use the _13 help IDs; all others use the
				// standard IDs.
				if (isTepClient() && !getTepAELVersion2()) {

					_helpBroker.showHelp(HelpIDs.HELP_INDEX_ID_13);
				} else {
					_helpBroker.showHelp(HelpIDs.HELP_INDEX_ID);
				}

			} catch (Exception e) {
				ClientLogger.logException(e);
				Object[] args = { e.getMessage() };
				ClientLogger.log(0, getClass().getName(), "actionPerformed", WarningMessages.W0033,
						args);
			}
		}

		else if (ac.equals(HELP_TASK_STRING)) {
			try {
				if (isTepClient() && !getTepAELVersion2()) {
					_helpBroker.showHelp(HelpIDs.HELP_SUB_EVENT_LIST_ID_13);
				} else {
					_helpBroker.showHelp(HelpIDs.HELP_SUB_EVENT_LIST_ID);
				}
			} catch (Exception e) {
				Object[] args = { e.getMessage() };
				WarningMessages.println("W0033", WarningMessages.W0033, args);
			}
		}

		else if (ac.equals(HELP_ABOUT_STRING)) {
			// Shows the same text that main prints for -version.
			AboutBox.show(this, ABOUT_BOX_TITLE_STRING, getAboutString());
		}

		else if (ac.equals(EDIT_CURRENT_FILTER_STRING))
			launchFilterBuilder(true);
		else if (ac.equals(EDIT_FILTERS_STRING))
			launchFilterBuilder(false);
		else if (ac.equals(EDIT_CURRENT_VIEW_STRING))
			launchViewBuilder(true);
		else if (ac.equals(EDIT_VIEWS_STRING))
			launchViewBuilder(false);
	}

	/**
	 * Gets the entity manager again if destroy cleared it; forceResync selects resyncClean(true),
	 * otherwise resync(false), then the configuration managers resync.
	 */
	private void resyncAll(boolean forceResync) {
		DataManagerFactory factory = DataManagerFactory.getInstance();
		if (_entityManager == null)
			_entityManager = (EntityManager) factory.getDataManager("EntityManager", getContext());
		if (forceResync)
			_entityManager.resyncClean(true);
		else
			_entityManager.resync(false);

		resyncConfigManagers();
	}

	/**
	 * Each manager is fetched again only when null, then the five resync in a fixed order: color,
	 * view, filter, conversion, menu.
	 */
	private void resyncConfigManagers() {
		DataManagerFactory factory = DataManagerFactory.getInstance();
		if (_colorManager == null)
			_colorManager = (ColorManager) factory.getDataManager("ColorManager", getContext());
		if (_viewManager == null)
			_viewManager = (ViewManager) factory.getDataManager("ViewManager", getContext());
		if (_filterManager == null)
			_filterManager = (FilterManager) factory.getDataManager("FilterManager", getContext());
		if (_conversionManager == null)
			_conversionManager = (ConversionManager) factory.getDataManager("ConversionsManager", getContext());
		if (_menuManager == null)
			_menuManager = (MenuManager) factory.getDataManager("MenuManager", getContext());

		_colorManager.resync();
		_viewManager.resync();
		_filterManager.resync();
		_conversionManager.resync();
		_menuManager.resync();
	}

	/**
	 * Freezes the entity manager and this event panel, then sets the Freeze All check mark on
	 * every AEL applet in the context, including this one.
	 */
	private void setFreezeAll(boolean freeze) {
		_entityManager.setFrozen(freeze);
		_eventPanel.setFrozen(freeze);
		AppletContext apc = getAppletContext();
		Enumeration i = apc.getApplets();
		while (i.hasMoreElements()) {
			Applet applet = (Applet) i.nextElement();
			if (applet instanceof AEL) {
				AEL ael = (AEL) applet;
				if (ael._freezeAllMenuItem != null)
					ael._freezeAllMenuItem.setSelected(freeze);
			}
		}
	}

	/**
	 * Type 1 events check the session: it is validated only when no validation runs and the server
	 * was last known to be up, and a failure shows F0002 with the codebase address. Any other type
	 * first recovers from a lost server, then acts by source.
	 */
	public void dataEventPerformed(DataEvent de) {
		Object src = de.getSource();
		if (de.getType() == 1) {
			if (!_sessionManager.isValidating() && _serverAvailable)
				_serverAvailable = _sessionManager.validateSession();
			if (!_serverAvailable) {
				URL codebase = getCodeBase();
				Object[] args = { codebase.getProtocol(), codebase.getHost(),
						AppletUtils.getPortString(codebase, false) };
				String msg = MessageFormat.format(FatalMessages.F0002, args);
				serverNotResponding(msg);
			}
		} else {
			// On the first event after a loss the session is validated again and a non-forced
			// resync runs before the flag is set back to true.
			if (!_serverAvailable) {
				_sessionManager.validateSession();
				resyncAll(false);
			}
			_serverAvailable = true;
			// Menu manager changes rebuild the menu bar, so tool and alert menus follow server
			// configuration.
			if (src instanceof MenuManager) {
				buildMenu();
				_menuBar.revalidate();
			} else if (src instanceof EntityManager) {
				// Type 2 starts the I0023 progress message, type 3 turns the message pane red, and
				// type 0 stops the message timer and turns the pane black again.
				if (de.getType() == 2) {
					if (_progressMessageDespatcher != null)
						_progressMessageDespatcher.despatchProgessMessage(InfoMessages.I0023);
				}
				// when the retry count is exceeded warn the user
				else if (de.getType() == 3) {
					if (_statusBar != null)
						_statusBar.setForeground(Color.RED, 0);
				}
				// when the connection is regained update the status bar
				else if (de.getType() == 0) {
					if (_progressMessageDespatcher != null)
						_progressMessageDespatcher.stopMessageTimer();
					if (_statusBar != null)
						_statusBar.setForeground(Color.BLACK, 0);
				}
			} else if (src instanceof Entity) {
				// Entity changes refresh the frame or in-page title, then the quick filter message
				// re-appends its text to the in-page label.
				String title = getTitleText();
				if (_frame != null)
					_frame.setTitle(title);
				else if (_inPlaceTitleBar != null)
					_inPlaceTitleBar.setText(title);
				_quickFilterManager.fireMessageEvent();
			}
		}
		// Repainting lets paint show or remove the connection and warning icons for the new state.
		repaint();
	}

	/**
	 * Reports a fatal message, hides the frame in frame mode and repaints; a TEP client is marked
	 * as no longer connected to the server.
	 */
	private void serverNotResponding(String msg) {
		ClientLogger.log(3, "AEL", "serverNotResponding", "started");
		FatalMessages.println("F0004", FatalMessages.F0004 + msg);
		if (_statusBar != null) {
			ClientLogger.log(3, "AEL", "serverNotResponding", "showing error msg in status bar");
			_statusBar.setText(msg);
		}

		if (_showInFrame) {
			ClientLogger.log(3, "AEL", "serverNotResponding", "_showInFrame = "
					+ _showInFrame);
			if (_frame != null) {
				ClientLogger.log(3, "AEL", "serverNotResponding",
						"Setting frame visible to false.");
				_frame.setVisible(false);
			}
		}
		ClientLogger.log(3, "AEL", "serverNotResponding", "issuing repaint");
		repaint();
		if (isTepClient()) {
			_tepClientConnectedToWebtop = false;
		}
		ClientLogger.log(3, "AEL", "serverNotResponding", "ended");
	}

	/**
	 * Draws status icons over the normal content: the connection icon while the server is
	 * unavailable, otherwise the warning icon for a null entity or a non-zero status code.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		ClientLogger.log(3, "AEL", "paint", "started");
		if (!_serverAvailable) {
			ClientLogger.log(3, "AEL", "paint", "Attempting to paint connection failed icon");
			paintIcon(_connectionFailedIcon, g);
			_progressMessageDespatcher.stopMessageTimer();
		} else {
			int code = -1;
			if (_entity == null) {
				ClientLogger.log(3, "AEL", "paint", "Entity is NULL! Paint warning icon.");
				paintIcon(_warningIcon, g);
			} else {
				code = _entity.getStatusCode();
				if (code != 0) {
					ClientLogger.log(3, "AEL", "paint",
							"Got an error from the entity, error=" + code);
					paintIcon(_warningIcon, g);
				}
			}
		}
	}

	/**
	 * Centres the icon on the applet; with bounds of 400 by 300 and a 32 by 32 icon it is drawn at
	 * 184, 134.
	 */
	private void paintIcon(Icon icon, Graphics g) {
		if (icon == null || g == null)
			return;
		Rectangle bounds = getBounds();
		int iconWidth = icon.getIconWidth();
		int iconHeight = icon.getIconHeight();
		int iconx = (bounds.width - iconWidth) / 2;
		int icony = (bounds.height - iconHeight) / 2;
		icon.paintIcon(this, g, iconx, icony);
	}

	/**
	 * For the current filter the truncated combo text is mapped back to the full name, giving for
	 * example "&filtername=Critical&showAsPopup=true"; without it only "&showAsPopup=true" is
	 * sent.
	 */
	private void launchFilterBuilder(boolean editSelectedfilter) {
		String paramString = "";
		if (editSelectedfilter && _filterCombo != null) {
			String filterName = (String) _filterCombo.getSelectedItem();
			if (longFilter != null && longFilter.get(filterName) != null) {
				filterName = (String) longFilter.get(filterName);
			}
			paramString = "&filtername=" + filterName;
		}
		paramString += "&showAsPopup=true";

		launchEditorPage("startFB.do", paramString, "FilterBuilder");
	}

	private void launchViewBuilder(boolean editSelectedView) {
		String paramString = "";
		if (editSelectedView && _viewCombo != null) {
			String viewName = (String) _viewCombo.getSelectedItem();
			if (longView != null && longView.get(viewName) != null) {
				viewName = (String) longView.get(viewName);
			}
			paramString = "&viewname=" + viewName;
		}
		paramString += "&showAsPopup=true";

		launchEditorPage("startVB.do", paramString, "ViewBuilder");
	}

	/**
	 * Builds the editor URL from protocol, host, port string and the codebase path before
	 * /classes, then baseURL, the user name and the extra parameters; a codebase path of
	 * /app/classes/ gives /app/startFB.do?username=u1. It opens through JSObject when available,
	 * otherwise through showDocument.
	 */
	private void launchEditorPage(String baseURL, String paramString, String windowName) {
		JSObject js = null;
		try {
			js = JSObject.getWindow(this);
		} catch (Exception e) {
			ClientLogger.logException(e);
		}
		URL codeBase = getCodeBase();
		String path = codeBase.getPath().toString();
		// The codebase path must contain /classes; otherwise indexOf returns -1 and substring
		// throws.
		String context = path.substring(0, path.indexOf("/classes"));
		String urlString = codeBase.getProtocol() + "://" + codeBase.getHost() + AppletUtils.getPortString(codeBase, true)
				+ context + "/" + baseURL + "?username=" + _sessionManager.getUsername();
		if (paramString != null)
			urlString += paramString;
		// Both values are escaped because they are placed inside single-quoted JavaScript literals
		// in the eval string.
		if (js != null) {
			js
					.eval("window.open('"
							+ escapeScript(urlString)
							+ "','"
							+ escapeScript(windowName)
							+ "','directories=no,location=no,number=no,toolbar=no,status=yes,resizable=yes,width=800,height=600');");
		} else {
			try {
				URL url = new URL(urlString);
				getAppletContext().showDocument(url, windowName);
			} catch (MalformedURLException e) {
				ClientLogger.logException(e);
			}
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeScript(String value) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; "it's" becomes "it\'s".
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Only the toolbar key changes state here; every other registered key, such as the monitor
	 * ones, just triggers a repaint.
	 */
	public void preferenceChangePerformed(PreferenceChangeEvent event) {
		String name = event.getName();
		if (name.equals("ael_user_properties_show_toolbar")) {
			_showToolBar = _preferenceManager.getBooleanValue("ael_user_properties_show_toolbar");
			_toolBar.setVisible(_showToolBar);
		}
		repaint();
	}

	/**
	 * Attached to the monitor panel: shows a hand cursor over it and turns a left click into the
	 * OPEN_VIEW action of the outer applet.
	 */
	class MonitorMouseAdapter extends MouseAdapter {

		Cursor _handCursor = new Cursor(Cursor.HAND_CURSOR);

		public MonitorMouseAdapter() {
		}

		public void mouseEntered(MouseEvent e) {
			// only switch to the hand cursor when it is not already set
			if (AEL.this.getCursor().getType() != Cursor.HAND_CURSOR)
				AEL.this.setCursor(_handCursor);
		}

		public void mouseExited(MouseEvent e) {
			AEL.this.setCursor(Cursor.getDefaultCursor());
		}

		public void mouseClicked(MouseEvent e) {
			// The synthetic event's source is the adapter, so actionPerformed handles it by action
			// command alone.
			if (SwingUtilities.isLeftMouseButton(e)) {
				AEL.this.actionPerformed(new ActionEvent(this, 0, Resources.OPEN_VIEW_STRING));
			}
		}
	}

	/**
	 * Command line entry: no arguments print help; each argument is checked in turn, so "-help
	 * -version" prints both, and unknown arguments are ignored.
	 */
	public static void main(String[] args) {

		if (args.length == 0)
			showCommandLineHelp();
		else
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-version"))
					System.out.println(getAboutString());
				else if (args[i].equals("-help")) {
					showCommandLineHelp();
				}
			}

	}

	private static void showCommandLineHelp() {
		System.out.println("Usage: This applet should be accessed via a web browser page.");
		System.out.println("ael [options] will show basic information from the command line.\n");
		System.out.println("options can be:\n");
		System.out.println("-help        Shows this help.");
		System.out.println("-version     Shows version information.");
	}

	/**
	 * Static and read by main without init, so it uses the class-load values of the strings unless
	 * an init has replaced them.
	 */
	private static String getAboutString() {
		StringBuffer sb = new StringBuffer(255);
		sb.append(PRODUCT_STRING);
		sb.append("\n\n");
		sb.append(VERSION_STRING + " " + Identity.getVersion());
		sb.append("\n");
		sb.append(RELEASE_ID_STRING + " " + Identity.getRelease());
		return sb.toString();
	}

	/**
	 * The Context is set first so the bundle lookups resolve against this applet; each lookup
	 * supplies its own default text.
	 */
	private void initialiseResources() {
		ResourceManager.getInstance().setContext(this.getContext());

		FILE_STRING = ResourceManager.getStringResource("ael.uiresources", "file.menu.label", "File");
		FILE_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "file.menu.mnemonic", 'f');
		CLOSE_STRING = ResourceManager.getStringResource("ael.uiresources", "file.menu.close.label", "Close");
		CLOSE_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "file.menu.close.mnemonic", 'c');
		PROGRESS_STRING = ResourceManager.getStringResource("ael.uiresources", "progress.label", "Progress");
		EDIT_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.label", "Edit");
		EDIT_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.mnemonic", 'e');
		SELECT_ALL_STRING = ResourceManager
				.getStringResource("ael.uiresources", "edit.menu.selectall.label", "Select All");
		SELECT_ALL_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.selectall.mnemonic", 'a');
		DESELECT_ALL_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.deselectall.label",
				"Deselect All");
		DESELECT_ALL_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.deselectall.mnemonic",
				'd');
		EDIT_FILTERS_STRING = ResourceManager
				.getStringResource("ael.uiresources", "edit.menu.editfilters.label", "Filters..");
		EDIT_FILTERS_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.editfilters.mnemonic",
				'f');
		EDIT_FILTERS_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "editfilters.tooltip",
				"Edit Filters..");
		EDIT_CURRENT_FILTER_STRING = ResourceManager.getStringResource("ael.uiresources",
				"edit.menu.editcurrentfilter.label", "Edit Filter..");
		EDIT_CURRENT_FILTER_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources",
				"editcurrentfilter.tooltip", "Edit Current Filter..");
		EDIT_VIEWS_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.menu.editviews.label", "Views..");
		EDIT_VIEWS_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.editviews.mnemonic", 'v');
		EDIT_VIEWS_TOOLTIP_STRING = ResourceManager
				.getStringResource("ael.uiresources", "editviews.tooltip", "Edit Views..");
		EDIT_CURRENT_VIEW_STRING = ResourceManager.getStringResource("ael.uiresources",
				"edit.menu.editcurrentview.label", "Edit View..");
		EDIT_CURRENT_VIEW_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources",
				"editcurrentview.tooltip", "Edit Current View..");
		FIND_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "edit.menu.find.mnemonic", 'f');
		FIND_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.find.tooltip",
				"Find in EventList");
		REFRESH_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "view.refresh.tooltip",
				"Refresh event data");
		REFRESH_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "refresh.icon",
				"resources/refresh.gif");
		FREEZE_STRING = ResourceManager.getStringResource("ael.uiresources", "view.menu.freeze.label", "Freeze");
		FREEZE_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "view.menu.freeze.mnemonic", 'f');
		FREEZE_ALL_STRING = ResourceManager
				.getStringResource("ael.uiresources", "view.menu.freeze_all.label", "Freeze All");
		FREEZE_ALL_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "view.menu.freeze_all.mnemonic", 'l');
		FREEZE_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "freeze.icon", "resources/freeze.gif");
		FREEZE_SELECTED_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "freezeselected.icon",
				"resources/freezeselected.gif");
		FREEZE_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "view.freeze.tooltip",
				"Freeze updates to this window");
		EVENT_LIST_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "eventlist.icon",
				"resources/eventlist.gif");
		SELECT_ALL_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "selectall.icon",
				"resources/selectall.gif");
		SELECT_ALL_SELECTED_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "selectallselected.icon",
				"resources/selectallselected.gif");
		SELECT_ALL_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "edit.selectall.tooltip",
				"Select/deselect all rows");
		VIEW_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "view.icon", "resources/view.gif");
		FILTER_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "filter.icon", "resources/filter.gif");
		HELP_INDEX_STRING = ResourceManager.getStringResource("ael.uiresources", "help.menu.index.label", "Index..");
		HELP_INDEX_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "help.menu.index.mnemonic", 'i');
		HELP_TASK_STRING = ResourceManager.getStringResource("ael.uiresources", "help.menu.task.label", "Current Task..");
		HELP_TASK_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "help.menu.task.mnemonic", 't');
		HELP_ABOUT_STRING = ResourceManager.getStringResource("ael.uiresources", "help.menu.about.label", "About");
		HELP_ABOUT_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "help.menu.about.mnemonic", 'a');
		HELP_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "help.icon", "resources/help16.gif");
		HELP_TOOLTIP_STRING = ResourceManager.getStringResource("ael.uiresources", "help.help.tooltip", "Display Help");
		BAD_CONNECTION_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "connectiondown.icon",
				"resources/connectiondown.gif");
		WARNING_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "warning.icon",
				"resources/warning.gif");
		LOGO_ICON_STRING = ResourceManager.getStringResource("ael.uiresources", "logo.icon", "resources/logo.gif");
		ABOUT_BOX_TITLE_STRING = ResourceManager.getStringResource("ael.uiresources", "about.label",
				"About IBM Webtop/Netcool Webtop");
		VERSION_STRING = ResourceManager.getStringResource("ael.uiresources", "about.ael.version", "Version: "
				+ Identity.getVersion());
		RELEASE_ID_STRING = ResourceManager.getStringResource("ael.uiresources", "about.ael.release", "Release: "
				+ Identity.getRelease());
		TOOL_INFORMATION_STRING = ResourceManager
				.getStringResource("ael.uiresources", "tool.window.label", "Tool Information");

		// UIManager defaults are global, so these localized titles and button labels apply to
		// every JOptionPane in the JVM.
		UIDefaults defaults = UIManager.getDefaults();
		defaults.put("OptionPane.inputDialogTitle", ResourceManager.getStringResource("ael.uiresources",
				"dialogbox.inputdialogtitle", "Input"));
		defaults.put("OptionPane.messageDialogTitle", ResourceManager.getStringResource("ael.uiresources",
				"dialogbox.messagedialogtitle", "Message"));
		defaults.put("OptionPane.cancelButtonText", ResourceManager.getStringResource("ael.uiresources",
				"dialogbox.cancelbuttontext", "Cancel"));
		defaults.put("OptionPane.noButtonText", ResourceManager
				.getStringResource("ael.uiresources", "dialogbox.nobuttontext", "No"));
		defaults.put("OptionPane.okButtonText", ResourceManager.getStringResource("ael.uiresources",
				"dialogbox.okbuttontext", "OK"));
		defaults.put("OptionPane.yesButtonText", ResourceManager.getStringResource("ael.uiresources",
				"dialogbox.yesbuttontext", "Yes"));
	}

	/**
	 * Each call creates new store instances and registers them under the same five keys.
	 */
	private void initAllSingletons() {
		_storeSinglMgr = StoreSingletonManager.getInstance();
		ClientToolStore toolStore = new ClientToolStoreImpl();
		_storeSinglMgr.registerSingleton("toolStore", toolStore);
		ConversionStore convStore = new ConversionStoreImpl();
		_storeSinglMgr.registerSingleton("convStore", convStore);
		VariableStore varStore = new VariableStoreImpl();
		_storeSinglMgr.registerSingleton("varStore", varStore);
		PromptStore promptStore = new PromptStoreImpl();
		_storeSinglMgr.registerSingleton("promptStore", promptStore);
		MenuStore menuStore = new MenuStoreImpl();
		_storeSinglMgr.registerSingleton("menuStore", menuStore);
	}

	/**
	 * The "resync all" command reaches doCommand, which forces a full resync; destroy removes this
	 * handler.
	 */
	public void registerWithDispatcher() {
		_dispatcher.registerHandler("resync all", this);
	}

	public void doCommand() {
		resyncAll(true);
	}

	/**
	 * Builds the title from protocol, host, port string and the path before /classes, plus the
	 * entity display name when known; codebase path /app/classes/ and entity "All Events" give
	 * .../app/All Events.
	 */
	private String getTitleText() {
		URL url = null;
		if (_tepClient) {
			try {
				url = new URL(_urlString);
			} catch (Exception e) {
				ClientLogger.logException(e);
			}
		} else {
			url = getCodeBase();
		}

		String path = url.getPath().toString();
		// The path must contain /classes, the same precondition as in launchEditorPage.
		String context = path.substring(0, path.indexOf("/classes"));
		String title = url.getProtocol() + "://" + url.getHost() + AppletUtils.getPortString(url, true) + context;

		String entityDisplayName = null;
		if (_entity != null)
			entityDisplayName = _entity.getDisplayName();
		if (entityDisplayName != null)
			title = title + "/" + entityDisplayName;
		return title;
	}

	/**
	 * Moves this applet, summary bar and status bar from the old entity to the new one, waits for
	 * fresh entity and view events through a new DeferredEventListener, then starts refresh and a
	 * clean resync.
	 */
	private void entityConfigChanged(String newEntityName, boolean useUsersFilterView) {
		{
			Object[] args = { newEntityName, new Boolean(useUsersFilterView) };
			ClientLogger.log(3, this.getClass().getName(), "entityConfigChanged",
					"newEntityName {0}, useUsersFilterView {1}", args);
		}
		// Removal uses the old name, so it has to happen before _entityName is replaced.
		_entityManager.removeEntityListener(_entityName, this);
		_entityManager.removeEntityListener(_entityName, _summaryBar);
		_entityManager.removeEntityMessageListener(_entityName, _statusBar);
		_entityName = newEntityName;

		DeferredEventListener initializationDataListener = new DeferredEventListener();
		_entityManager.addEntityListener(_entityName, initializationDataListener);
		_viewManager.addViewListener(_entityName, initializationDataListener);

		_entity = _entityManager.addEntityListener(_entityName, this);
		_entityManager.addEntityListener(_entityName, _summaryBar);
		if (_statusBar != null)
			_entityManager.addEntityMessageListener(_entityName, _statusBar);

		String title = getTitleText();
		if (_frame != null)
			_frame.setTitle(title);
		else if (_inPlaceTitleBar != null)
			_inPlaceTitleBar.setText(title);

		_entityManager.maybeStartRefreshThread();
		_entityManager.resyncClean(true);
		// When the switch came from a reload rather than the combos, both combos are cleared so
		// they do not show the old pair.
		if (!useUsersFilterView) {
			if (_filterCombo != null)
				_filterCombo.setSelectedIndex(-1);
			if (_viewCombo != null)
				_viewCombo.setSelectedIndex(-1);
		}
		_quickFilterManager.fireMessageEvent();

	}

	/**
	 * Session manager messages trigger a non-forced resync and a refresh of the user name pane.
	 */
	public void messageReceived(MessageEvent e) {
		resyncAll(false);
		if (_statusBar != null)
			_statusBar.setText(_sessionManager.getUsername(), 1);
	}

	/**
	 * Keeps both combos in step with the managers' filter and view lists, shows the current
	 * filter's description as tooltip, and on a new selection registers a transient entity and
	 * switches to it.
	 */
	class FilterViewActionListener implements ActionListener, DataListener, FilterChangeListener {
		/**
		 * The first view reload selects the viewname parameter; later reloads try to keep the
		 * user's selection.
		 */
		boolean _viewsLoadedForFirstTime = true;

		/**
		 * The filter change listener is bound to _currentFilterName, which may be null when no
		 * FilterName parameter was given.
		 */
		public FilterViewActionListener() {
			_viewManager.addDataListener(this);
			_filterManager.addDataListener(this);
			_filterManager.addFilterChangeListener(_currentFilterName, this);
		}

		public void destroy() {
			_viewManager.removeViewListener(this);
			_filterManager.removeDataListener(this);
			_filterManager.removeFilterChangeListener(_currentFilterName, this);
		}

		public void dataEventPerformed(DataEvent de) {
			Object src = de.getSource();
			// The model is replaced by the freshly sorted list; the old selection is kept when its
			// short or full name still exists, otherwise cleared.
			if (src == _viewManager) {
				Object selectedItem = _viewCombo.getSelectedItem();
				String[] views = Utility
						.sortStringArray(_viewManager.getUserViews(true), AEL.this.getLocale());
				longView = new HashMap();
				for (int i = 0; i < views.length; i++) {
					if (views[i].length() > 22) {
						String value = views[i];
						views[i] = views[i].substring(0, 22);
						longView.put(views[i], value);
					}
				}
				ComboBoxModel vdm = new DefaultComboBoxModel(views);
				_viewCombo.setModel(vdm);
				if (_viewsLoadedForFirstTime) {
					// A null parameter is not in longView and setSelectedItem(null) clears the
					// combo.
					String viewName = getParameter("viewname");
					if (longView != null && longView.containsValue(viewName))
						_viewCombo.setSelectedItem(viewName.substring(0, 22));
					else
						_viewCombo.setSelectedItem(viewName);
					_viewsLoadedForFirstTime = false;
				} else {
					// Restoring the selection fires the combo action, so actionPerformed registers
					// the pair again and then stops at its unchanged check.
					if (_viewManager.containsView((String) selectedItem)
							|| _viewManager.containsView((String) longView.get((String) selectedItem)))
						_viewCombo.setSelectedItem(selectedItem);
					else
						_viewCombo.setSelectedIndex(-1);
				}
			} else if (src == _filterManager) {
				// With a null filter list the old model and longFilter stay, and the combo
				// selection is cleared.
				Object selectedItem = _filterCombo.getSelectedItem();
				String[] filters = _filterManager.getSortedFilters(AEL.this.getLocale());
				if (filters == null)
					_filterCombo.setSelectedIndex(-1);
				else {
					longFilter = new HashMap();
					for (int i = 0; i < filters.length; i++) {
						if (filters[i].length() > 22) {
							String value = filters[i];
							filters[i] = filters[i].substring(0, 22);
							longFilter.put(filters[i], value);
						}
					}
					ComboBoxModel fdm = new DefaultComboBoxModel(filters);
					_filterCombo.setModel(fdm);
				}
				if (_filterManager.containsFilter((String) selectedItem)
						|| _filterManager.containsFilter((String) longFilter.get((String) selectedItem)))
					_filterCombo.setSelectedItem(selectedItem);
				else
					_filterCombo.setSelectedIndex(-1);
			}
		}

		/**
		 * Only events for the current filter update the tooltip.
		 */
		public void filterChangePerformed(FilterChangeEvent fce) {
			if (fce.getFilterName().equals(_currentFilterName)) {
				String description = _filterManager.getFilterDescription(_currentFilterName);
				_filterCombo.setToolTipText(description);
			}
		}

		/**
		 * Resolves truncated combo text to full names, then needs both a filter and a view before
		 * it registers a transient entity and switches to it.
		 */
		public void actionPerformed(ActionEvent ae) {
			String newEntityName, filterName = (String) _filterCombo.getSelectedItem();
			if (longFilter != null && longFilter.get(filterName) != null) {
				filterName = (String) longFilter.get(filterName);
			}
			String viewName = (String) _viewCombo.getSelectedItem();
			if (longView != null && longView.get(viewName) != null) {
				viewName = (String) longView.get(viewName);
			}
			// A transient entity can only be registered with both a filter and a view.
			if (filterName == null) {
				ClientLogger.log(3, getClass().getName(), "actionPerformed",
						"no filter selected or filter is null. Returning.");
				return;
			}

			// When no view is chosen but views exist, selecting index 0 fires this listener again
			// with a view, so this call returns.
			if ((viewName == null) && (_viewCombo.getItemCount() != 0)) {
				_viewCombo.setSelectedIndex(0);
				ClientLogger
						.log(
								3,
								getClass().getName(),
								"actionPerformed",
								"no view selected. Selecting selected index to 0. Returning.");
				return;
			}

			if (viewName == null) {
				ClientLogger.log(3, getClass().getName(), "actionPerformed", "view is null. ");
				return;
			}

			// Registration happens before the unchanged check, so it runs even for the same pair;
			// a failure is logged and the switch is skipped.
			try {
				newEntityName = _transientEntityRegister.registerTransientEntity(filterName, viewName);
			} catch (Exception e) {
				ClientLogger.logException(e);
				ClientLogger.log(0, "FilterViewActionListener.actionPerformed() caught exception"
						+ e.getMessage());
				return;
			}

			// An unchanged pair does not switch entities.
			if (filterName.equals(_currentFilterName) && viewName.equals(_currentViewName)) {
				ClientLogger.log(3, getClass().getName(), "actionPerformed",
						"filtername and viewname unchanged. Returning.");
				return;
			}

			// The filter change listener moves to the new filter name so tooltips follow the new
			// selection.
			_filterManager.removeFilterChangeListener(_currentFilterName, this);
			_currentFilterName = filterName;
			_filterManager.addFilterChangeListener(_currentFilterName, this);
			_currentViewName = viewName;
			// The entity switch runs after the current combo event has finished; passing true
			// keeps the combos as the user set them.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						entityConfigChanged(newEntityName, true);
					} catch (Exception e) {
						ClientLogger.logException(e);
					}
				}
			});
			_filterCombo.setToolTipText(_filterManager.getFilterDescription(filterName));
		}
	}

	/**
	 * Non-TEP clients use the browser's context. For TEP clients the first call builds the shared
	 * wrapper, adds this applet and copies every _aelParams entry into it; later calls return that
	 * same wrapper.
	 */
	public AppletContext getAppletContext() {
		AppletContext ac = null;

		if (!isTepClient())
			ac = super.getAppletContext();
		else if (_ac == null) {
			_ac = AELWrapperAppletContext.getInstance();
			ac = _ac;
			((AELWrapperAppletContext) _ac).addApplet(this, "AEL");
			Enumeration myKeys = this.getParameters();
			while (myKeys.hasMoreElements()) {
				String aKey = (String) myKeys.nextElement();
				((AELWrapperAppletContext) _ac).setParameter(aKey, (String) _aelParams.get(aKey));
			}
		} else
			ac = _ac;

		return ac;
	}

	public URL getCodeBase() {
		try {
			if (!isTepClient()) {
				ClientLogger.log(3, "AEL", "getCodeBase", "returning super.getCodeBase()");
				return super.getCodeBase();
			} else {
				ClientLogger.log(3, "AEL", "getCodeBase", "returning " + _urlBase);
				return new URL(_urlBase + this.getParameter("codebase"));
			}
		} catch (MalformedURLException e) {
			ClientLogger.log(3, "NLU AEL", "getCodeBase", "MalformedURLException");
			return null;
		}
	}

	/**
	 * Returns parameter names only for TEP clients; otherwise null.
	 */
	private Enumeration getParameters() {
		Enumeration result = null;
		if (isTepClient()) {
			result = _aelParams.keys();
		}
		return result;
	}

	// The session cookie is kept out of the log.
	private static String loggableValue(String key, String value) {
		// The match ignores letter case; a null value is returned as null, so a missing cookie
		// still logs as null.
		if ("Set-Cookie".equalsIgnoreCase(key) && value != null)
			return "****";
		return value;
	}

	/**
	 * The first call creates the table and marks the client as TEP; the flag is static, so it
	 * changes every instance.
	 */
	protected void setParameter(String key, String value) {
		ClientLogger.log(3, "AEL", "setParameter", "started, key=" + key + ", value="
				+ loggableValue(key, value));
		if (_aelParams == null) {
			_aelParams = new Hashtable();
			_tepClient = true;
		}
		// Hashtable rejects a null key or value with NullPointerException, which is caught and
		// logged so the entry is skipped.
		try {
			_aelParams.put(key, value);
		} catch (Exception e) {
			ClientLogger.logException(e);
			ClientLogger.log(1, "AEL", "setParameter", "caught exception=" + e);
		}
		ClientLogger.log(3, "AEL", "setParameter", "ended");
	}

	/**
	 * Reads the applet tag or, for TEP clients, the _aelParams table; an exception, such as a
	 * missing table, is logged and the result is null.
	 */
	public String getParameter(String key) {
		String result = null;
		ClientLogger.log(3, "AEL", "getParameter", "started, key=" + key);
		try {
			if (!isTepClient()) {
				result = super.getParameter(key);
			} else {
				result = (String) _aelParams.get(key);
			}
		} catch (Exception e) {
			ClientLogger.log(0, "AEL", "getParameter", "Caught exception: " + e + ", getting param: "
					+ key);
		}

		ClientLogger.log(3, "AEL", "getParameter", "ended, key=" + key + ", value="
				+ loggableValue(key, result));
		return result;
	}

	public void setApplet(Applet tepApplet) {
	}

	/**
	 * Static flag read by init and the help actions; false on a TEP client selects the older help
	 * root and topic IDs.
	 */
	public static void setTepAELVersion2(boolean val) {
		_tepVersion2 = val;
	}

	public static boolean getTepAELVersion2() {
		return _tepVersion2;
	}

	/**
	 * Created on the first add; notifyAELITMCommListeners calls listeners in the order they were
	 * added.
	 */
	private Vector _itmCommListeners = null;

	public void addAELITMCommListener(AELITMCommListener cl) {
		if (_itmCommListeners == null)
			_itmCommListeners = new Vector();
		_itmCommListeners.add(cl);
	}

	public void removeAELITMCommListener(AELITMCommListener cl) {
		if (_itmCommListeners != null)
			_itmCommListeners.remove(cl);
	}

	/*
	 * @param event an event that will be passed to listeners
	 */
	public void notifyAELITMCommListeners(AELITMCommEvent event) {
		// Does nothing until a listener has been added.
		ClientLogger.log(3, "AEL.notifyAELITMCommListeners() ");
		if (_itmCommListeners != null) {
			for (int i = 0; i < _itmCommListeners.size(); i++) {
				((AELITMCommListener) _itmCommListeners.get(i)).AELITMCommTriggered(event);
			}
		}
	}

	/**
	 * Reloads the event list for a new entity and data source.
	 */
	public void reloadAEL(final String entityName, final String datasource) {
		// Everything runs on the Swing event thread. A known, unchanged data source just switches
		// entity; a changed one resets the Context on a background thread first; an unknown one is
		// read from the parameters.
		ClientLogger.log(3, this.getClass().getName(), "reloadAEL", "called");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (_dataSource != null && !"".equals(_dataSource)) {
					// The Context is only reset if the data source has changed
					if (!_dataSource.equals(datasource)) {
						// The new data source is stored before resetContext so getContext builds
						// the new Context from it.
						_dataSource = datasource;
						// resetContext waits for the new managers, so it runs on a background
						// thread and the entity switch is posted back to the Swing event thread.
						new Thread(new Runnable() {
							public void run() {
								// resetContext blocks in initialisationLock, which is why it runs
								// off the event thread, and the entity switch is posted back
								// afterwards.
								resetContext();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										entityConfigChanged(entityName, false);
										_viewManager.resync();
									}
								});
							}
						}).start();
						return;
					}
				} else {
					// Here the Context is kept and only the data source field is filled from the
					// parameters.
					_dataSource = getDataSource();

				}
				entityConfigChanged(entityName, false);
				_viewManager.resync();
			}
		});

	}

	/**
	 * Synchronized so two reloads cannot reset at once. It builds a new Context, hands it to every
	 * ContextSetable, unhooks listeners from the old managers, fetches and hooks the managers for
	 * the new Context, resyncs, waits for them and fires updates.
	 */
	private synchronized void resetContext() {
		ClientLogger.log(3, this.getClass().getName(), "resetContext",
				"resetting AEL Context.");

		_context = null;
		getContext();

		ClientLogger.log(3, this.getClass().getName(), "resetContext",
				"notifying ContextSetables");
		// The set exists once any component has been added; a null set means none are told.
		if (_contextSetables != null) {
			for (Iterator iter = _contextSetables.iterator(); iter.hasNext();) {
				ContextSetable element = (ContextSetable) iter.next();
				element.setContext(_context);
			}
		}

		if (_menuManager != null)
			_menuManager.removeDataListener(this);

		if (_summaryBar != null && _entityManager != null) {
			_entityManager.removeEntityListener(_entityName, _summaryBar);
		}

		if (_statusBar != null) {
			_entityManager.removeMessageListener(_statusBar);
			_colorManager.removeMessageListener(_statusBar);
			_conversionManager.removeMessageListener(_statusBar);
			_menuManager.removeMessageListener(_statusBar);
			_toolManager.removeMessageListener(_statusBar);
		}

		if (_entityManager != null && _entityName != null) {
			_entityManager.removeEntityListener(_entityName, this);
			_entityManager.removeDataListener(this);
		}

		if (_filterViewActionListener != null) {
			_viewManager.removeViewListener(_filterViewActionListener);
			_filterManager.removeDataListener(_filterViewActionListener);
			_filterManager.removeFilterChangeListener(_currentFilterName, _filterViewActionListener);
		}

		if (_transientEntityRegister != null)
			_transientEntityRegister.removeDataListener(this);
		// Cleared because the names belonged to the old data source; the filter change listener
		// below is then registered with a null name.
		_currentFilterName = null;
		_currentViewName = null;

		ClientLogger.log(3, this.getClass().getName(), "resetContext",
				"getting DataManagers for new Context");
		DataManagerFactory factory = DataManagerFactory.getInstance();
		_entityManager = (EntityManager) factory.getDataManager("EntityManager", getContext());
		_entityManager.addDataListener(this);
		_menuManager = (MenuManager) factory.getDataManager("MenuManager", getContext());
		_menuManager.addDataListener(this);
		_colorManager = (ColorManager) factory.getDataManager("ColorManager", getContext());
		_viewManager = (ViewManager) factory.getDataManager("ViewManager", getContext());
		_filterManager = (FilterManager) factory.getDataManager("FilterManager", getContext());
		_conversionManager = (ConversionManager) factory.getDataManager("ConversionsManager", getContext());
		if (_statusBar != null) {
			_entityManager.addMessageListener(_statusBar);
			_colorManager.addMessageListener(_statusBar);
			_conversionManager.addMessageListener(_statusBar);
			_menuManager.addMessageListener(_statusBar);
			_toolManager.addMessageListener(_statusBar);
		}

		if (_filterViewActionListener != null) {
			_viewManager.addDataListener(_filterViewActionListener);
			_filterManager.addDataListener(_filterViewActionListener);
			_filterManager.addFilterChangeListener(_currentFilterName, _filterViewActionListener);
		}
		_transientEntityRegister = (TransientEntityRegister) factory.getDataManager("TransienEntityRegister",
				getContext());
		_transientEntityRegister.addDataListener(this);

		// Resyncing first gives initialisationLock something to wait for on the new managers.
		resyncConfigManagers();
		initialisationLock();

		// The DeferredEventListener that entityConfigChanged adds is not registered yet at this
		// point.
		_viewManager.fireUpdate();
		_entityManager.fireUpdate();
	}

	/**
	 * Built once from the data source, codebase, URI prefix and locale, and cached until
	 * resetContext clears it; the first call in init fixes the data source.
	 */
	public Context getContext() {
		if (_context != null) {
			return _context;
		}

		_context = new Context();
		_context.setDataSource(getDataSource());
		_context.setCodebase(getCodeBase());
		_context.setPortalPrepend(AppletUtils.getURIPrefix(this));
		_context.setLocale(getLocale());
		return _context;
	}

	/**
	 * Cached after the first call; language and country must both be non-empty, the variant is
	 * optional, and success also sets the user.language and user.region system properties
	 * JVM-wide.
	 */
	public Locale getLocale() {
		if (_locale == null) {
			String language = getParameter(PARAM_LOCALE_LANGUAGE);
			String country = getParameter(PARAM_LOCALE_COUNTRY);
			String variant = getParameter(PARAM_LOCALE_VARIANT);

			if (language != null && !language.equals("") && country != null && !country.equals("")) {
				if (variant == null || "".equals(variant)) {
					_locale = new Locale(language, country);
				} else {
					_locale = new Locale(language, country, variant);
				}
				try {
					System.setProperty("user.language", language);
					System.setProperty("user.region", country);
				} catch (Exception e) {
					ClientLogger.logException(e);
				}
			}
		}
		// Language "de" with an empty country falls back to en_US, and that fallback is cached
		// too.
		if (_locale == null) {
			_locale = new Locale("en", "US");
		}
		return _locale;
	}

	/**
	 * TEP clients read datasource, others DataSource; a non-empty value is cached, while null or
	 * empty is read again on the next call.
	 */
	private String getDataSource() {
		if (_dataSource == null || "".equals(_dataSource)) {
			if (isTepClient()) {
				_dataSource = getParameter("datasource");
			} else {
				_dataSource = getParameter("DataSource");

			}
		}
		return _dataSource;
	}

	/**
	 * The set ignores duplicates, so adding the same component twice keeps one entry.
	 */
	private void addContextSetable(ContextSetable setable) {
		if (_contextSetables == null) {
			synchronized (AEL.this) {
				_contextSetables = new HashSet();
			}
		}
		_contextSetables.add(setable);
	}

	/**
	 * Buffers data events until one from an Entity and one from the ViewManager have arrived, then
	 * replays them in arrival order to the event panel on the Swing thread and unregisters itself.
	 */
	class DeferredEventListener implements DataListener {

		/**
		 * Events arriving as view, entity, entity give a replay of the first two, because the
		 * second one completes the pair.
		 */
		private List eventsQueue = new ArrayList();

		private boolean entityEvent;

		private boolean viewManagerEvent;

		private boolean executed;

		public void dataEventPerformed(DataEvent event) {
			// Once the replay is scheduled later events are dropped, so one instance serves a
			// single entity switch.
			if (executed)
				return;
			eventsQueue.add(event);
			Object source = event.getSource();
			if (source instanceof Entity) {
				entityEvent = true;
			} else if (source instanceof ViewManager) {
				viewManagerEvent = true;
			}
			if (entityEvent && viewManagerEvent) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The replay reads the queue on the event thread; a failing event is
						// logged and the rest are still passed on.
						for (int i = 0; i < eventsQueue.size(); i++) {
							try {
								if (_eventPanel != null)
									_eventPanel.dataEventPerformed((DataEvent) eventsQueue.get(i));
							} catch (Exception e) {
								ClientLogger.logException(e);
							}
						}
					}
				});
				executed = true;
				// The panel's entity is set right away on the calling thread, before the queued
				// replay runs.
				_eventPanel.setEntity(_entityName, false);
				if (_monitor != null)
					_monitor.setEntityName(_entityName);

				// Unregistering uses the current _entityName, which matches the name this listener
				// was added under only if no entity switch happened in between.
				_entityManager.removeEntityListener(_entityName, this);
				_viewManager.removeViewListener(_entityName, this);
			}
		}
	}

}
