/*
 * Shows a live map in a web page. It downloads a map page from the server the page came from,
 * moves its leading config sections into lookup tables and hands the rest to WaveMap to parse. A
 * background thread then polls a status URL. A status reply that carries a new timestamp makes the
 * applet re-read and rebuild the whole page; the rest of each reply goes to WaveMap as status
 * text. Painting goes through an off-screen buffer, mouse handlers hit-test map items for status
 * text, cursor and click actions, and a FlashThread switches flash state on and off.
 * Preference-change events lay out monitor boxes again and resize the page through JavaScript.
 */
package com.velvedex.wave.applets.maplet;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.abstractmap.LiveMapInterface;
import com.velvedex.wave.abstractmap.MMonitor;
import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.abstractmap.MVisualEntity;
import com.velvedex.wave.abstractmap.MapDataSource;
import com.velvedex.wave.abstractmap.WaveMap;
import com.velvedex.wave.applets.ael.AEL;
import com.velvedex.wave.applets.ael.AppletRegistry;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.utils.AppletConstants;
import com.velvedex.wave.utility.Utility;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

/*
==================================================
 Class: Maplet
 ==================================================

 This class is the applet representing the actual map. It downloads
 the current map format from the server, parses it, sets up the parts
 of the WaveMap class, but then only downloads status updates thereafter.
 **/

public class Maplet extends Applet implements Runnable, MapDataSource, LiveMapInterface, PreferenceChangeListener {

  /**
   * Used only in init, to block until every image requested so far has loaded.
   */
  MediaTracker tracker;
  /**
   * Image cache keyed by the unencoded image name, filled by imageRequest and read by
   * getCacheImage.
   */
  Hashtable images;
  /**
   * Filled from the page section ending in #ENDCOLOURS; getColor reads it with keys of the form
   * severity, or severity followed by the data source name.
   */
  ColorTable _colours;
  /**
   * Severity-to-text table, filled from the section ending in #ENDSEVERITYCONVERSIONS.
   */
  ConfigTable _conversions;
  ConfigTable _entityMetricLabels;
  /**
   * User preference values as strings, filled from the section ending in #ENDUSERINFO and read by
   * the get*UserPreference methods.
   */
  ConfigTable _userInfo;
  ConfigTable _entityLabels;
  /**
   * Static, so every Maplet in the same JVM shares it; the latest call to
   * registerPreferenceChangeListener sets it, and deregisterPreferenceChangeListener only acts
   * when it is set.
   */
  private static PreferenceManager _preferenceManager = null;
  /**
   * Value of the MapPage parameter; used to name the WaveMap and as the map argument of the table
   * view URL.
   */
  String mappage;
  String mapserver;
  int mapserverport;
  String mapprotocol;
  /**
   * Base URL of protocol, host, port and portal prefix, built in init; every server URL and each
   * $(SERVER) expansion starts from it.
   */
  String mapserverurl;
  String mappageurl;
  String mapstatusurl;
  String resourceurlstring;
  String appletName;
  boolean novalid;
  /**
   * Set by the polling thread when reading status throws IOException and cleared on the next good
   * read; paint then draws the not-responding box in place of the map.
   */
  boolean serverDown;
  /**
   * Timestamp of the page now shown; it starts at 0, so the first status reply with a non-zero
   * timestamp makes parseStatus reload the page.
   */
  long timeStamp;
  /**
   * Column count and item count for the filterpage layout; both are captured once at the end of
   * init and not updated when the page is reloaded.
   */
  private int numCols;
  private int mapSize;
  /**
   * Sound played when status raises the highest severity; it may contain the $(SERVER)
   * placeholder, which expandURL replaces.
   */
  String _soundURL;

  /**
   * Passed on to WaveMap.parseStatus with each status reply.
   */
  boolean notifyCriticalEvent = false;


  /**
   * Both refresh values are in seconds; getMapState multiplies by 1000 before it sleeps.
   */
  protected static final int MIN_REFRESH_TIME = 3;
  protected static final int DEFAULT_REFRESH_TIME = 10;

  int mapRefresh =
      DEFAULT_REFRESH_TIME;
  WaveMap map;

  String generalstatus = "";

  Cursor _defaultCursor;
  Cursor _handCursor;
  Locale _locale = null;


  /**
   * Set by preferenceChangePerformed; the next paint clears the visible area once and resets it.
   */
  private boolean preferencesChanged = false;

  protected NCWTranslator translator = null;
  protected NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();


/******************************************************/
/*                                                    */
/*  Initialisation code etc.                          */
/*                                                    */
/******************************************************/



/**
 * Initialisation for the applet.  Reads the map page from the server
 * (/MapPage/MapName) and sets up the structures necessary to show it.
 * Status updates are read afterwards from /MapState/MapName.
 *
 * The port is taken from the document base; port 80 is used if no
 * port can be determined.
 */
  public void init() {

    // Applied first, so the log level is in place before the rest of init logs anything.
    applyDebugSettings();

    _colours = new ColorTable(29);

    _conversions = new ConfigTable(29);
    _entityMetricLabels = new ConfigTable(89);

    _userInfo = new ConfigTable(89);
    _entityLabels = new ConfigTable(20);

    tracker = new MediaTracker(this);
    serverDown = false;
    mappage = getParameter("MapPage");

    _soundURL = getParameter("soundurl");

    // Boolean.valueOf gives true only for the text true in any letter case; any other value gives
    // false.
    String flagForSound = getParameter("notifyCriticalEvent");
    if(flagForSound !=null && flagForSound !="")
    {
        Boolean flag = Boolean.valueOf(flagForSound);
        notifyCriticalEvent = flag.booleanValue();
    }

    appletName = getParameter("name");

    // A missing refresh parameter makes parseInt throw NumberFormatException too, so it also falls
    // back to 10 seconds; values below 3 are raised to 3, so a value of 1 becomes 3.
    try {
      int refreshVal = Integer.parseInt(getParameter("refresh"));
      if (refreshVal >= MIN_REFRESH_TIME)
        mapRefresh = refreshVal;
      else {
        mapRefresh = MIN_REFRESH_TIME;
        ClientLogger.log(0, "Map refresh time cannot be set to less than 3 seconds. Refresh time set to 3 seconds");
      }
    }
    catch (NumberFormatException nfe) {
      ClientLogger.log(0,"Problem retrieving Map refresh value for " +
                                                                  mappage + "! Using default value...");
      mapRefresh = DEFAULT_REFRESH_TIME;
    }

    // Port comes from the document base; when the URL has none, the protocol default is used (80
    // for http, 443 for https), and 80 is the last resort.
    URL docbase = getDocumentBase();
    mapserver = docbase.getHost();
    mapserverport = docbase.getPort();
    if(mapserverport < 0) mapserverport = docbase.getDefaultPort();
    mapserverport = (mapserverport < 0) ? 80 : mapserverport;

    mapprotocol = docbase.getProtocol();


    // Fetched only when no translator is set yet, and then shared through the static WaveMap field
    // so map items can use it.
    if(translator == null) {
      URL codebase = getCodeBase();
      translator = _tranFactory.getTranslator(codebase, "editor.uiresources");
    }

    WaveMap.translator = translator;

    // The map must exist before the URLs below are built, because the encoded map name comes from
    // map.getName().
    map = new WaveMap(mappage, this);
    maybeStartFlashThread();


    // find the URLs for the (parts of the) files

  String prependURI = "";
  // If the constants name a portal parameter, its value becomes the path prefix with a leading
  // slash added, so portal becomes /portal. If the parameter is empty, the prefix is the codebase
  // path up to /classes, so /app/classes/ gives /app. That path must contain /classes, or
  // substring throws.
  String prependParameterName = AppletConstants.get(AppletConstants.PORTAL_PREFIX_PARAMETER, null);
  if(prependParameterName != null) {
      // get the value of the parameter
      prependURI = getParameter(prependParameterName);
      if(prependURI != null && prependURI.length() != 0) {
          // make sure it starts with a slash
          if(prependURI.charAt(0) != '/') {
              prependURI = "/" + prependURI;
          }
      } else {
          // if no prepend parameter then use codebase to make the URI prepend
          String path = getCodeBase().getPath().toString();
          prependURI = path.substring(0, path.indexOf("/classes"));
      }
  }
  if (mapprotocol == null) mapprotocol = "http://";
    if (mapserverport != -1) {
      mapserverurl = mapprotocol+"://"+mapserver+":"+mapserverport + prependURI;

    }
    else {
      mapserverurl = mapprotocol+"://" +mapserver + prependURI;

    }

    // UTF-8 is a charset every Java platform supports, so the catch does not run in practice;
    // URLEncoder turns spaces into plus signs, so the name My Map becomes My+Map in the three URLs
    // below.
    String encodedMapName = "";
    try {
      encodedMapName = URLEncoder.encode(map.getName(), "UTF-8");
    }
    catch (UnsupportedEncodingException uee) {
    }

    mappageurl = mapserverurl +"/MapPage/" +encodedMapName;
    mapstatusurl = mapserverurl +"/MapState/" +encodedMapName;
    resourceurlstring = mapserverurl +"/Resources/" +encodedMapName +"/";


    // Created before the page is parsed, so any imageRequest made during parsing has a cache to
    // fill.
    images = new Hashtable();

    // The config sections are read into their tables first. parseMap receives the page text
    // with the sections removed, as in reparseMap.
    try {
      // The config sections are stripped first so parseMap sees only map data; a read failure is
      // logged and leaves the map invalid, which the next check catches.
      String mapPageText=readURL(mappageurl);
      mapPageText=extractConfigData(mapPageText);
      map.parseMap(mapPageText);
    }
    catch (MalformedURLException mue) {
      ClientLogger.logException(mue);
    }
    catch (IOException ioe) {
        ClientLogger.logException(ioe);
    }


    // An early return leaves finishedInitialisation false and the applet unregistered, so paint
    // never draws the map.
    if (!map.valid()) {
      ClientLogger.log(0,"No map data - unable to start");
      return;
    }

    // Each cached image gets its own tracker id starting at 1; waitForAll blocks until each has
    // loaded or failed.
    int nn = 1;
    // wait for the requested images to load
    Enumeration e = images.keys();
    while (e.hasMoreElements()) {
      String imgTableKey = (String) e.nextElement();
      tracker.addImage((Image)images.get(imgTableKey), nn++);
    }

    try {
      tracker.waitForAll();
    }
    catch (InterruptedException ie) {
      ClientLogger.log(0,"Interruption loading images");
    }

    // Sizing comes after the images have loaded, so checkSize can fall back on the background
    // image's real dimensions.
    setBackground(map.getBackColor());
    checkSize();

    _defaultCursor = getCursor();
    _handCursor = new Cursor(Cursor.HAND_CURSOR);

    initLocale();
    // The numCols map attribute defaults to 4 when absent.
    numCols = map.getMapData().getIntAttrib("numCols", 4);
    mapSize = map.size();


        // Registers for preference changes only if an AEL applet is already in the registry; break
        // makes sure registration happens once.
        Enumeration applets = AppletRegistry.getApplets();
        while(applets.hasMoreElements()) {
            Applet applet = (Applet) applets.nextElement();
            ClientLogger.log(3, "NLU Maplet, init, applet: " +applet.toString());
            if(applet instanceof AEL) {
                ClientLogger.log(3, "NLU Maplet, init, applet instanceof AEL: " +applet.toString());

                registerPreferenceChangeListener();
                break;
            }
        }

        AppletRegistry.register(this);
        // Lets paint draw the map; paint also needs isParsed, which only reparseMap sets.
        finishedInitialisation = true;

        // Stores the browser window under this applet's hash code as text, so
        // processPreferenceChange can find it later to call resize.
        JSObjectWindowsMap.put(this.hashCode()+"", JSObject.getWindow(this));
}

    /**
     * Reads the DebugLevel parameter, then the system property, which overrides it when present;
     * non-numeric values are logged and ignored, leaving the earlier level.
     */
    private void applyDebugSettings()
    {
        String debugStr = getParameter("DebugLevel");
        if (debugStr != null && debugStr.length() > 0)
        {
            try
            {
                Utility.setAppletDebug(Integer.parseInt(debugStr));
            }
            catch(NumberFormatException nfe)
            {
                ClientLogger.log(0, "Maplet", "applyDebugSettings", nfe.toString());
            }
        }
        // Check for setting specified as a system property (overrides applet setting)
        debugStr = System.getProperty("com.velvedex.ncw.applet.debuglevel");
        if (debugStr != null)
        {
            try
            {
                Utility.setAppletDebug(Integer.parseInt(debugStr));
            }
            catch(NumberFormatException nfe)
            {
                ClientLogger.log(0, "Maplet", "applyDebugSettings", nfe.toString());
            }
        }
    }

  /**
   * Does nothing for a name already cached. Otherwise it builds the URL from the Resources base
   * plus the URL-encoded name, caches the image under the raw name and starts loading it with this
   * applet as observer, so imageUpdate repaints when it is complete. Images requested after init
   * are not waited on by the tracker.
   */
  public void imageRequest(String imageName) {
    if ((Image)images.get(imageName) != null) {
      return;
    }

    try {
      String encodedImgName = imageName;
      try {
        encodedImgName = URLEncoder.encode(imageName, "UTF-8");
      }
      catch (UnsupportedEncodingException uee) {
        ClientLogger.logException(uee);
      }
      URL resource = new URL(resourceurlstring + encodedImgName);
      Image imageObj = getImage(resource);
      if (imageObj == null) {
        ClientLogger.log(2,"Cannot find image to load:" + resource);
      } else {
        images.put(imageName, imageObj);
        super.prepareImage(imageObj, this);
      }
    }
    catch (MalformedURLException mue) {
        ClientLogger.logException(mue);
    }
  }

  /**
   * Stores the text for later mouse-over messages and shows it in the browser status bar at once;
   * null is ignored.
   */
  public void setStatusNow(String s) {
    if (s == null)
      return;
    setStatus(s);
    showStatus(s);
  }
  /**
   * Only stores the text; mouseMove shows it, followed by the label of the item under the pointer.
   */
  public void setStatus(String s) {
    if (s == null)
      return;
    generalstatus = s;

  }

  public String getStatus() {
    return generalstatus;
  }

  public Image getCacheImage(String imageName) {
    return (Image)images.get(imageName);
  }

  /**
   * A reply has the form timestamp|status, for example 1700|rest. Without a bar, the whole trimmed
   * reply is read as the timestamp and also passed on whole as status, since indexOf gives -1 and
   * substring(0) is the full text. A timestamp that will not parse counts as 0. Because the method
   * is synchronized, paint's synchronized blocks wait while the map is rebuilt.
   */
  private synchronized void parseStatus(String s) {
		try
		{
			String longString;
			int longStringEndIndex = s.indexOf("|");

			if (longStringEndIndex < 0)
				longString = s.trim();
			else
				longString = s.substring(0, longStringEndIndex);

			long currentTimeStamp = 0;

			try
			{
				currentTimeStamp = Long.parseLong(longString);
			}
			catch (NumberFormatException nfe)
			{
				ClientLogger.logException(nfe);
			}

			// A changed timestamp means the page layout changed: a fresh WaveMap replaces the
			// current one and the page is read again.
			if (currentTimeStamp != timeStamp)
			{
				try
				{
					synchronized (this)
					{
						map = new WaveMap(mappage, this);
					}

					reparseMap();
					timeStamp = currentTimeStamp;
				}
				catch (Exception e)
				{
					// timeStamp keeps its old value, so the next poll tries the reload again; this
					// reply's status is not applied.
					setStatus("Unable to refresh map (retrying)");
					return;
				}

			}
		}
			catch (NumberFormatException nfe)
		{
			ClientLogger.logException(nfe);
		}

		String rest = s.substring(s.indexOf("|") + 1);
		// The returned flag is true when the highest severity rose, and only then is the sound
		// played.
		boolean maxSeverityIncreased = map.parseStatus(rest, notifyCriticalEvent);
		if (maxSeverityIncreased)
		{
			maybePlaySound();
		}

      repaint();
  }

  /**
   * Does nothing without a sound URL; if the URL cannot be built or played, the default toolkit
   * beep is used instead.
   */
  private void maybePlaySound() {
      if (_soundURL == null || _soundURL.length() == 0)
      {
          return;
      }


      try {
          URL url = new URL(expandURL(_soundURL));
          play(url);
      }
      catch (Exception e)
      {
          Toolkit.getDefaultToolkit().beep();
      }
  }

  /**
   * Splits on #, and StringTokenizer skips empty pieces, so a#b##c adds a, b and c.
   */
  private void parseConfig(String configData, ConfigTable container) {
    StringTokenizer tokens = new StringTokenizer(configData, "#");

    while (tokens.hasMoreTokens()) {
        String token = tokens.nextToken();
        container.add(token);
    }
  }

  /**
   * Each section is the text before its end marker, cut from the front in this fixed order. The
   * page must list the sections in this order, and a missing marker leaves that table untouched
   * and the text as it is.
   */
  protected String extractConfigData(String configdata) {
      String mapDataString = configdata;
      mapDataString = extractData(mapDataString, "#ENDCOLOURS", _colours);
      mapDataString = extractData(mapDataString, "#ENDSEVERITYCONVERSIONS", _conversions);
      mapDataString = extractData(mapDataString, "#ENDENTITYMETRICINFO", _entityMetricLabels);
      mapDataString = extractData(mapDataString, "#ENDENTITYLABELS", _entityLabels);
      mapDataString = extractData(mapDataString, "#ENDUSERINFO", _userInfo);
      return mapDataString;
  }

  /**
   * For example, a#b#ENDCOLOURSrest with end label #ENDCOLOURS parses a#b into the table and
   * returns rest.
   */
  private String extractData(String mainData, String endLabel, ConfigTable dataTable) {
      String extractedData;
      int endLabelIndex = mainData.indexOf(endLabel);

      if (endLabelIndex != -1) {
          extractedData = mainData.substring(0, endLabelIndex);
          mainData = mainData.substring(endLabelIndex+endLabel.length());
          parseConfig(extractedData, dataTable);
      }
      return mainData;
  }

  /**
   * The result of parseMap becomes isParsed, which paint needs before it draws anything.
   */
  private void reparseMap() throws MalformedURLException, IOException {

      String x = readURL(mappageurl);
      String mapDataString = extractConfigData(x);
      isParsed = map.parseMap(mapDataString);
      maybeStartFlashThread();
  }

  /**
   * Starts a flasher only when the flash preference is true and _flasherThread is null; the thread
   * clears that field when it fails, so a later call can start another one.
   */
  protected void maybeStartFlashThread() {
      boolean flashEnabled = getBooleanUserPreference("ael_user_properties_flash_enabled");
      ClientLogger.log(2, "ael_user_properties_flash_enabled:" + flashEnabled);
      if (_flasherThread == null && flashEnabled)
      {
          _flasherThread = new FlashThread();
          _flasherThread.start();
      }
  }

  /**
   * Caching is turned off so each status poll reaches the server. Lines are decoded as UTF-8 and
   * each ends with a newline, whatever terminator the server sent.
   */
  private String readURL(String url) throws MalformedURLException, IOException {
    StringBuffer sb = new StringBuffer();

    URL page = new URL(url);
    URLConnection urlconn = page.openConnection();
    urlconn.setUseCaches(false);
    BufferedReader reader = new BufferedReader(new InputStreamReader(urlconn.getInputStream(), "UTF-8"));

    String line = reader.readLine();
    while (line != null) {
      sb.append(line);
      sb.append('\n');
      line = reader.readLine();
    }
    reader.close();

    return sb.toString();
  }

/******************************************************/
/*                                                    */
/*  Thread code etc.                                  */
/*                                                    */
/******************************************************/

  Thread _flasherThread = null;
  /**
   * Applet size set by checkSize and changed by the filterpage layout; it bounds the clears and
   * fills in paint.
   */
  int _appWidth;
  int _appHeight;
  private static final long UPDATERATE = 100L;

  Image buffer;
  Graphics gbuffer;

  /**
   * A new polling thread is made only when runner is null, which stop arranges; if an earlier
   * thread is still inside getMapState, its isRunning flag makes the new one return at once.
   */
  public void start() {
    stopped = false;
    if (runner == null) {
        runner = new Thread(this);
        runner.start();
    }
  }

/**
 * Main status update thread.  Handles updating the map state.
 **/
  public void run() {
      getMapState();
  }

  /**
   * The isRunning check under the lock lets only one polling loop run at a time. Each pass reads
   * the status URL, then sleeps mapRefresh seconds (10 gives 10000 ms); an interrupted sleep just
   * starts the next pass early.
   */
  public void getMapState() {
      synchronized (this) {
          if (isRunning) {
              return;
          }

          isRunning = true;
      }

    if (!map.valid()){
      return;
    }

    while (!stopped) {
      try {
        String y=readURL(mapstatusurl);
        // A response starting with 'not auth' means the server asked for
        // user credentials; status can no longer be obtained.
        if (y.startsWith("not auth")) {
          // After the not-auth reply, polling stops for good and paint shows a blank white area.
          stopped = true;
          setStatusNow("Stopped - no longer able to obtain status");
          repaint(10);
        } else {
          // The first good read after a failure clears serverDown, so paint draws the map again.
          serverDown = false;
          parseStatus(y);
          setStatusNow("");
        }
      } catch (IOException ioe) {
        setStatusNow("Server not sending status updates");
        serverDown = true;
        repaint();
      }

      if (!stopped) {
        try {
          Thread.sleep(mapRefresh*1000);
        }
        catch (InterruptedException ie) {}

      }
    }
    synchronized (this) {
      isRunning = false;
    }
    // The loop only exits once stopped is set, so this restart happens only if start cleared the
    // flag in the meantime; polling then continues on this thread.
    if (!stopped) {
      getMapState();
    }
  }

  /**
   * Only sets the flag; the polling thread notices it once its current read and sleep finish, up
   * to mapRefresh seconds later.
   */
  public synchronized void stop() {
    stopped = true;
    runner = null;
    this.notify();
  }

  /**
   * Uses the size set in the map; if both are 0, it takes the background image's size, and if that
   * is unknown, the w and h attributes with defaults 550 and 176. It resizes only when both values
   * are positive.
   */
  void checkSize() {
    _appWidth = map.getWidth();
    _appHeight = map.getHeight();
    if ( (_appWidth == 0) && (_appHeight == 0) ) {
      Image bgImage = map.getBgImage();
      if ( (bgImage == null) ||
          (bgImage.getWidth(this) <= 0) ||
          (bgImage.getHeight(this) <= 0)) {
        _appWidth = map.getMapData().getIntAttrib("w", 550);
        _appHeight = map.getMapData().getIntAttrib("h", 176);
      } else {
        _appWidth = bgImage.getWidth(this);
        _appHeight = bgImage.getHeight(this);
      }
    }

    if ( (_appWidth>0) && (_appHeight>0) ) {
      resize(_appWidth, _appHeight);
      repaint(0,0,_appWidth, _appHeight);
    }
  }

/**
 * Draw the map.  Draws each component into an off-screen buffer
 * and then copies the buffer to the screen.
 */
  private static final String[] serverDownStrings =
      new String[] {"Server is not","responding."};
  /**
   * Text widths, line height, spacing and ascent for the not-responding box, measured once on its
   * first paint (fontHeight -1 means not yet measured).
   */
  private int[] stringWidths = new int[serverDownStrings.length];
  private int maxStringWidth = 0;
  private int fontHeight = -1;
  private int stringSpacing;
  private int fontAscent;

  private boolean finishedInitialisation = false;
  private boolean isParsed = false;
  private boolean isRunning = false;
  boolean stopped;
  Thread runner;

  public void paint(Graphics g) {
      // Until init has finished and a page parse has set isParsed, only a 1-by-2 white mark is
      // painted.
      if (!finishedInitialisation || !isParsed) {g.setColor(Color.white); g.fillRect(0,0,1,2); return;}

      if (preferencesChanged) {
          g.clearRect(0,0,_appWidth, _appHeight);
          preferencesChanged = false;
      }

      if (gbuffer != null) {
          gbuffer.clearRect(0,0,_appWidth, _appHeight);
      }

      if (stopped) {
        g.setColor(Color.white);
        g.fillRect(0, 0, _appWidth, _appHeight);
        if (gbuffer != null) {
          gbuffer.setColor(Color.white);
          gbuffer.fillRect(0,0, _appWidth, _appHeight);
        }
        return;
      }

      // The buffer is made here only if none exists yet. With two lines, fontHeight 15, spacing 3
      // and a 176-pixel-high buffer, the text top is 88-15-3=70, the baselines are 85 and 100, and
      // the box spans from 60 with height 2*18+20=56.
      if (serverDown) {
          if (gbuffer == null) {
              buffer = createImage(Math.max(_appWidth, 1), Math.max(_appHeight, 1));
              gbuffer = buffer.getGraphics();
          }

          if (fontHeight == -1) {
              FontMetrics fm = gbuffer.getFontMetrics();

              fontHeight = fm.getMaxAscent()+fm.getMaxDescent();

              for (int i = 0; i < serverDownStrings.length; i++) {
                  stringWidths[i] = fm.stringWidth(serverDownStrings[i]);
                  maxStringWidth = (stringWidths[i] > maxStringWidth) ? stringWidths[i] : maxStringWidth;
              }

              stringSpacing = fm.getMaxDescent();
              fontAscent = fm.getMaxAscent();
          }

          int height = buffer.getHeight(null);
          int width = buffer.getWidth(null);

          int textTop = height/2 - fontHeight*(serverDownStrings.length/2) - stringSpacing;
          int textCenter = width/2;

          gbuffer.setColor(Color.lightGray);
          gbuffer.fill3DRect(width/2-(maxStringWidth/2)-10,
                             height/2-(fontHeight+stringSpacing)*(serverDownStrings.length/2)-10,
                             maxStringWidth+20,
                             (fontHeight+stringSpacing)*serverDownStrings.length+20,
                             true);

          gbuffer.setColor(Color.black);
          for (int i = 0; i < serverDownStrings.length; i++) {
              gbuffer.drawString(serverDownStrings[i],
                                 textCenter-(stringWidths[i]/2),
                                 textTop+fontHeight*(i+1));
          }


          g.drawImage(buffer,0,0,this);
          return;
      }

      // The clip rectangle is passed to each item's conditionalDraw.
      Rectangle r = g.getClipRect();

      // The buffer must be at least 1 pixel in each direction.
      int checkWidth = _appWidth;
      int checkHeight = _appHeight;
      if (checkWidth <= 0) {
        checkWidth=1;
      }
      if (checkHeight <= 0) {
        checkHeight=1;
      }
      buffer = createImage(checkWidth, checkHeight);
      gbuffer = buffer.getGraphics();


      // Draws the background image once it has known dimensions, otherwise fills with the map's
      // back colour when one is set.
      synchronized (this) {
          Image image = map.getBgImage();
	  if ((image != null) &&
              (image.getWidth(this) > 0) &&
              (image.getHeight(this) > 0)) {
              gbuffer.drawImage(image, 0, 0, this);
          } else {
              Color c = map.getBackColor();
              if (c != null) {
                  gbuffer.setColor(c);
                  gbuffer.fillRect(0, 0, _appWidth, _appHeight);
              }
          }
      }


      synchronized(this){

          int itemCount = map.size();

          // Items are drawn from the last index down, so item 0 is drawn last and ends up on top;
          // entities get this applet and the parse state first.
          for (int i=(itemCount-1); i >= 0; i--) {
              MVisual mvis = map.getItemAt(i);
              if (mvis instanceof MVisualEntity) ((MVisualEntity)mvis).setMapletState(this, isParsed);
              mvis.conditionalDraw(gbuffer, r);
          }
      }

        int rx=r.x;
        int ry=r.y;
        int rx2=r.x+r.width;
        int ry2=r.y+r.height;


      g.drawImage(buffer,0,0,this);
  }

  /**
   * Calls paint directly, skipping AWT's default clear of the background before painting.
   */
  public void update(Graphics g) {
    paint(g);
  }

/******************************************************/
/*                                                    */
/*  Mouse processing code etc.                        */
/*                                                    */
/******************************************************/

  public boolean mouseExit(Event evt, int x, int y) {
      // Returning true marks the event as handled.
      return true;
  }

  MVisual lastvis = null;
  /**
   * Placeholder that expandURL replaces with mapserverurl.
   */
  static final String serverexpansion = "$(SERVER)";

  /**
   * Hit-tests the pointer. When the item under it changes, the union of the old and new bounds is
   * repainted and the old item is told it lost the pointer. The status bar shows the general
   * status and the item label, joined as status : label when the status is not empty.
   */
  public boolean mouseMove(Event evt, int x, int y) {
    if (stopped)
      return true;

    MVisual mvis = map.getItemAtPos(x,y);
    String tmp = getStatus();
    if (mvis == null) {
      showStatus(tmp);
      if (lastvis != null) {
        Rectangle r = lastvis.getBounds();
        repaint(r.x, r.y, r.width, r.height);

        lastvis = null;
      }
    } else {
      if ( (lastvis != null) && (lastvis != mvis) ) {
        // need to repaint the newly selected item as well
        Rectangle r = mvis.getBounds().union(lastvis.getBounds());
        lastvis.notIsInHandler();
        lastvis = mvis;
        repaint(r.x, r.y, r.width, r.height);
      } else if (lastvis == null) {
        Rectangle r = mvis.getBounds();
        lastvis = mvis;
        repaint(r.x, r.y, r.width, r.height);
      }

      if (tmp.equals("")) {
        showStatus(mvis.getLabel());
      } else {
        showStatus(tmp + " : " +mvis.getLabel());
      }
    }
    showMouseOverFeedback(mvis);

    return true;
  }

  /**
   * Picks a status text from the item's action, which may appear in short or long form. Go shows
   * the expanded url property, and the table, ael and lel actions build viewer URLs from the
   * entity and datasource properties. The hand cursor is shown only when a status text results; an
   * action that yields none leaves the cursor as it was.
   */
  protected void showMouseOverFeedback(MVisual mvis)    {
      if (mvis == null)
      {
          setCursor(_defaultCursor);
          return;
      }


      String action = (String) mvis.getProperty("action");
      if (action == null || action.length() == 0)
      {
          setCursor(_defaultCursor);
          return;
      }



      // status text for the action
          String status = "";

          if ("go".equals(action) || "Open URL".equals(action))
          {
              status = (String) mvis.getProperty("url");
              showStatus(expandURL(status));
          }
          else
          if ("table".equals(action) || "Event Table (TableView)".equals(action))
          {
              String str = (String) mvis.getProperty("entity");
              String datasource = (String) mvis.getProperty("datasource");
              if (str != null)
              {
                  status = getTableURL(str, datasource);
              }
          }
          else
          if ("ael".equals(action) || "Active Event List (AEL)".equals(action))
          {
              String str = (String) mvis.getProperty("entity");
              String datasource = (String) mvis.getProperty("datasource");
              if (str != null)
              {
                  status = getAELURL(str, datasource);
              }
          }
          else
          if ("lel".equals(action) || "Lightweight Event List (LEL)".equals(action) || "Light Weight Event List (LWEL)".equals(action))
          {
              String str = (String) mvis.getProperty("entity");
              String datasource = (String) mvis.getProperty("datasource");
              if (str != null)
              {
                  status = getLWELURL(str, datasource);
              }
          }

          if (status != null && status.length() > 0)
          {
              showStatus(expandURL(status));
              if (getCursor().getType() != Cursor.HAND_CURSOR)
              {
                  setCursor(_handCursor);
              }
          }
  }


  public boolean mouseDown(Event evt, int x, int y) {
    if (stopped)
      return true;

    // Only the item the map reports as clicked at this point runs its click action, with this
    // applet passed as the data source.
    MVisual mvis = map.getItemClickedAtPos(x,y);
    if (mvis != null) {
      mvis.clickAction(this);
    }
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    return true;
  }

  /**
   * A drag updates hover feedback just like a move.
   */
  public boolean mouseDrag(Event evt, int x, int y) {
    if (stopped)
      return true;

    mouseMove(evt, x, y);

    return true;
  }

/******************************************************/
/*                                                    */
/*  Color table data etc.                             */
/*                                                    */
/******************************************************/

public Color getColor(int n, String dataSourceName) {
    // With a data source, the key is the severity followed by the name, so 5 and ds1 give 5ds1;
    // without one, the number alone is used. A missing entry gives white.
    Color c = Color.white;

    if (dataSourceName != null && !"".equals(dataSourceName)) {
        c = (Color) _colours.get(n +dataSourceName);
    } else  {
        c = (Color) _colours.get(n);
    }

    if (c == null)
    {
        return Color.white;
    }

    return c;
}

/**
 * The flash colour is the table colour shifted by the flash brightness preference, as computed in
 * createFlashColor.
 */
public Color getFlashOnColor(int n, String dataSourceName)
    {
        Color c = getColor(n,dataSourceName);
        return createFlashColor(c.getRed(), c.getGreen(), c.getBlue());
    }

    /**
     * The shift is (preference - 30000) / 255, truncated toward zero. A preference of 30510 gives
     * 2, so each channel drops by 2 with a floor of 0; 29490 gives -2, so each channel rises by 2
     * with a cap of 255. A missing preference reads as -1, which gives -117, so channels rise by
     * 117.
     */
    protected Color createFlashColor(int ur, int ug, int ub)
    {
        int darkLevel = getIntegerUserPreference("ael_user_properties_flash_brightness");

        darkLevel -= 30000;
        darkLevel /= 255;

        int r = ur;
        int g = ug;
        int b = ub;
        if (darkLevel > 0)
        {
            r = ur > darkLevel ? ur - darkLevel:0;
            g = ug > darkLevel ? ug - darkLevel:0;
            b = ub > darkLevel ? ub - darkLevel:0;
        }
        else
        if (darkLevel < 0)
        {
            r = ur - darkLevel > 255 ? 255:ur - darkLevel;
            g = ug - darkLevel > 255 ? 255:ug - darkLevel;
            b = ub - darkLevel > 255 ? 255:ub - darkLevel;
        }
        return new Color(r,g,b);
    }

/**
 * Uses the same key scheme as getColor; when no conversion exists, the severity is returned as
 * text, so 5 gives the string 5.
 */
public String getSeverityConversion(int severity, String dataSourceName)        {
    String conversion = null;
    if(dataSourceName != null && !"".equals(dataSourceName)) {
        conversion = (String)_conversions.get(severity+dataSourceName);
    } else {
        conversion = (String)_conversions.get("" + severity);
    }

    if (conversion == null)
        return ""+severity;
    else
        return conversion;
}

    /**
     * A missing value gives new Boolean(null), which is false without throwing; only the text true
     * in any letter case gives true.
     */
    public boolean getBooleanUserPreference(String name)
    {
        getUserPreference(name);
        try
        {
            Boolean val = new Boolean((String)_userInfo.get(name));
            return val.booleanValue();
        }
        catch(Exception e)
        {
            ClientLogger.logException(e);
            return false;
        }
    }

    public String getUserPreference(String name)
    {
        return (String)_userInfo.get(name);
    }

    /**
     * A missing or non-numeric value makes valueOf throw; the exception is logged and -1 is
     * returned, which the flash code treats as its lower limit.
     */
    public int getIntegerUserPreference(String name)
    {
        try
        {
            return Integer.valueOf((String)_userInfo.get(name)).intValue();
        }
        catch(Exception e)
        {
            ClientLogger.logException(e);
            return -1;
        }
    }

public String getEntityLabel(String labelId) {
    return (String)_entityLabels.get(labelId);
}

/**
 * Falls back to the entity.metric.label entry of the entity labels, then to the text Metric:.
 */
public String getEntityMetricLabel(String entity)   {
    String label = (String)_entityMetricLabels.get(entity);
    if(label == null) {
        label = (String)_entityLabels.get("entity.metric.label");
        if(label == null)
            label = "Metric:";
    }

    return label;
}

/**
 * Arguments are appended as given, so router1 and ds1 give
 * mapserverurl/TableView/?map=<mappage>&entity=router1&datasource=ds1, and a null datasource shows
 * up as the text null.
 */
public String getTableURL(String ent, String datasource)        {
    String tableurlstring = mapserverurl +"/TableView/"
        +"?map=" +mappage
        +"&entity=" +ent
        +"&datasource=" +datasource;
    return tableurlstring;
}

public String getAELURL(String ent, String datasource)        {
    String urlstring = mapserverurl +"/AELView/"
        +"?entity=" +ent
        +"&datasource=" +datasource;
    return urlstring;
}

public String getLWELURL(String ent, String datasource)        {
    String urlstring = mapserverurl +"/lwsel/lwsel.jsp"
        +"?entityname=" +ent
        +"&datasource=" +datasource;
    return urlstring;
}

public String expandURL(String url) {
  String nurl = url;

  int n = url.indexOf(serverexpansion);
  if (n != -1) {
    nurl = nurl.substring(0,n) +mapserverurl +nurl.substring(n+serverexpansion.length());
  }

    return nurl;
}

    /**
     * Callback from the map data source; the map name is ignored because this applet holds a
     * single image cache.
     */
    public void prepareImage(String image_name, String map_name) {
        imageRequest(image_name);
    }

    public Image getImage(String image_name, String map_name) {
        return getCacheImage(image_name);

    }

    public void redrawMap() {
        repaint(10);
    }

    /**
     * Once ALLBITS is set the image is complete, so the map is repainted and false stops further
     * updates; otherwise true keeps them coming.
     */
    public boolean imageUpdate(Image img, int infoflags,int x, int y, int witdth, int height) {
        if ((infoflags & ALLBITS) != 0) {
            repaint();
            return false;
        }
        return true;
    }


/**
 * Redraws flashing items in alternating on and off phases; flashNow is the phase the next pass
 * applies.
 */
class FlashThread extends Thread {

    boolean flashNow = false;


      /**
       *
       * Flash the map.
       */

      public void run() {
          try{
              // The flash preference is checked again before each pass, so turning it off ends the
              // thread after its current sleep.
              while(getBooleanUserPreference("ael_user_properties_flash_enabled")) {
                  getGraphics();
                  if (map != null){

                          int itemCount = map.size();
                          for (int i=(itemCount-1); i >= 0; i--){
                              MVisual mvis = map.getItemAt(i);
                              Boolean b = (Boolean) mvis.getProperty("flash");
                              boolean flashEnabled = false;
                              if(b != null)
                                  flashEnabled = b.booleanValue();
                              // Repaints an item that is flashing and has its flash property true,
                              // and also an item still shown in the on phase when the off phase
                              // comes, so it is drawn plain again after it stops flashing.
                              if ((mvis.isFlashing() && flashEnabled) || (mvis.getFlashNow() && !flashNow)) {
                                  mvis.setFlashNow(flashNow);
                                  Rectangle r = mvis.getBounds();
                                  repaint(r.x, r.y, r.width, r.height);
                              }
                          }
                  }
                  flashNow = !flashNow;
                  try{
                      // The delay is the flash time preference with a floor of 400 ms, so a
                      // missing value (-1) gives 400 ms.
                      int sleeptime = getIntegerUserPreference("ael_user_properties_flash_time");

                      sleeptime = (sleeptime < 400)?400:sleeptime;
                      FlashThread.sleep(sleeptime);
                  }
                  catch  (Exception e){
                      ClientLogger.logException(e);
                  }
              }
          } catch (Exception e) {
            ClientLogger.logException(e);
            // Clearing the field after a failure lets maybeStartFlashThread start a new flasher on
            // the next reload.
            _flasherThread = null;
          }

      }
}

    /*
     * Sets the applet locale from the locale parameters.
     */
    protected void initLocale() {
        String language = getParameter("locale-language");
        String country  = getParameter("locale-country");
        String variant  = getParameter("locale-variant");

        // The locale is set only when both language and country are non-empty; the variant is
        // optional.
        if(    (language != null && !language.equals(""))
            && (country != null  && !country.equals(""))
            ) {

            if(variant != null && !"".equals(variant)) {
                _locale = new Locale(language, country, variant);
                setLocale(_locale);
            } else {
                _locale = new Locale(language, country);
                setLocale(_locale);
            }
        }
    }

    /**
     * Returns null when the locale parameters did not set a locale.
     */
    public Locale getLocale() { return _locale; }





    /**
     * Undoes the registrations made in init, including the stored window entry, then releases the
     * buffers and empties and drops every table.
     */
    public void destroy()   {
        deregisterPreferenceChangeListener();
        AppletRegistry.unRegister(this);

        JSObjectWindowsMap.remove(this.hashCode()+"");

        tracker = null;

        if(images != null) {
            images.clear();
            images = null;
        }

        if(buffer != null) {
            buffer.flush();
            buffer = null;
        }

        if(gbuffer != null) {
            gbuffer.dispose();
            gbuffer = null;
        }

        if(_colours != null) {
            _colours.clear();
            _colours = null;
        }

        if(_conversions != null) {
            _conversions.clear();
            _conversions = null;
        }

        if(_entityMetricLabels != null) {
            _entityMetricLabels.clear();
            _entityMetricLabels = null;
        }

        if(_userInfo != null) {
            _userInfo.clear();
            _userInfo = null;
        }

        if(_entityLabels != null) {
            _entityLabels.clear();
            _entityLabels = null;
        }

        lastvis = null;
        map = null;

        _flasherThread = null;
        translator = null;
        _tranFactory = null;
    }

    /**
     * The nine keys here must match those in deregisterPreferenceChangeListener, or a destroyed
     * applet stays subscribed.
     */
    public void registerPreferenceChangeListener() {
        _preferenceManager = PreferenceManager.getInstance();
        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_number", this);
        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_highest", this);
        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_highest_color", this);
        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_lowest_color", this);

        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_lowest", this);
        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_show_metric", this);

        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_distribution_meter", this);

        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_font_name", this);
        _preferenceManager.addPreferenceChangeListener("ael_user_properties_monitor_font_size", this);

    }

    private void deregisterPreferenceChangeListener() {
        if(_preferenceManager != null) {
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_number", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_highest", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_highest_color", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_lowest_color", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_lowest", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_show_metric", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_distribution_meter", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_font_name", this);
            _preferenceManager.removePreferenceChangeListener("ael_user_properties_monitor_font_size", this);
        }
    }



    /**
     * Marks the screen for one clear on the next paint, then applies the change.
     */
    public void preferenceChangePerformed(PreferenceChangeEvent event) {
        preferencesChanged = true;
        processPreferenceChange(event.getName(), event.getNewValue());
    }

    /**
     * Acts only for the applet named filterpage. Each monitor gets the new property and is placed
     * in a grid. With numCols 4, mapSize 10 and monitors 50 high, there are 3 rows and the height
     * becomes 180. Item 4 moves to row 2 at y 60 and item 8 to row 3 at y 120. Rows are counted
     * only on items that are monitors. The window's resize function is called once per monitor.
     */
    private void processPreferenceChange(String name, Object newValue) {

        Object obj = null;


        if (("filterpage".equals(appletName))){

            int currentRow = 1;
            int numRows = getNumRows(mapSize, numCols);

            for (int iLoop = 0; iLoop < mapSize; iLoop++) {
                obj = null;
                if (map != null) {
                    obj = map.getItemAt(iLoop);
                }
                if (obj instanceof MMonitor) {
                      MMonitor monitor = (MMonitor) obj;
                      // update the monitor box with the changed preference
                      monitor.setMonitorBoxProperty(name, newValue);
                      if (mapSize > numCols) {
                          _appHeight = monitor.getHeight()*numRows + (numRows*10); // Set up the correct height of the display space

                          if (iLoop >= numCols) {
                              if (iLoop % numCols == 0) currentRow += 1;
                                // reset the Y coordinate for monitor if monitor number > columns
                              int y = ((monitor.getHeight()*(currentRow-1)) + ((currentRow-1)*10)); // Set up the Y coordinate for the monitor

                              monitor.setY(y); // update the monitors Y coordinate
                          }
                      } else {
                          _appHeight = monitor.getHeight();
                      }
                      // resize the applet here below

                      Object[] args = new Object[] {new Integer(_appWidth), new Integer(_appHeight)};
                      // The window is looked up by the hash code key stored in init; without one,
                      // the resize is skipped and only logged.
                      win = (JSObject)JSObjectWindowsMap.get(hashCode()+"");
                      if(win == null) {
                        ClientLogger.log(3, "Maplet, processPreferenceChange, JSObject NULL in processPreferencesChange");
                      } else {
                        ClientLogger.log(3, "Maplet, processPreferenceChange, JSObject BEFORE win.call('resize', args)");
                        for(int i = 0; i < args.length; i++) {
                            ClientLogger.log(3, "Maplet, processPreferenceChange, JSObject args["+i+"]: " +args[i]);
                        }

                        win.call("resize", args);

                        ClientLogger.log(3, "Maplet, processPreferenceChange, JSObject AFTER win.call('resize', args)");
                        repaint();
                      }

                }
            }
        }
    }

    /**
     * Rounds up, so 10 items in 4 columns need 3 rows and 8 items need 2; numCols must not be 0,
     * or the division throws ArithmeticException.
     */
    private int getNumRows(int size, int numCols) {
        int q = size / numCols;
        int r = size % numCols;
        int numRows = q;
        numRows = (r==0)?numRows:numRows+1;
        return numRows;
    }

    /**
     * Holds the window last looked up in processPreferenceChange; null until then.
     */
    private JSObject win = null;
    /**
     * Static map from each applet's hash code, as text, to its browser window, shared by every
     * Maplet in the JVM.
     */
    private static HashMap JSObjectWindowsMap = new HashMap();

    public JSObject getWindow() {
      return win;
    }

    public boolean isParsed() {
        return isParsed;
    }
}
