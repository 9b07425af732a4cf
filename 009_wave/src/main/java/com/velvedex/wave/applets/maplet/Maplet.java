package com.velvedex.wave.applets.maplet;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.EntityState;
import com.velvedex.wave.abstractmap.LiveMapInterface;
import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.abstractmap.MapDataSource;
import com.velvedex.wave.abstractmap.WaveMap;
import com.velvedex.wave.applets.TranslatorManager;
import com.velvedex.wave.applets.utils.AppletConstants;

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
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class Maplet extends Applet implements Runnable, MapDataSource, LiveMapInterface {

	MediaTracker tracker;

	Vector pelist;

	Hashtable images;

	ColorTable _colours;
	ConfigTable _conversions;
	ConfigTable _entityMetricLabels;
	ConfigTable _userInfo;
	ConfigTable _entityLabels;

	String mappage;
	String mapserver;
	int mapserverport;
	String mapprotocol;
	String mapserverurl;
	String mappageurl;
	String mapstatusurl;
	String resourceurlstring;
	boolean novalid;
	boolean serverDown;

	long timeStamp;

	String _soundURL;

	// The map status is re-fetched periodically. The time between refreshes
	// is by default 10 seconds, at least 3 seconds, and is configured by the
	// "refresh" applet parameter.
	protected static final int MIN_REFRESH_TIME = 3; // seconds
	protected static final int DEFAULT_REFRESH_TIME = 10; // seconds
	int mapRefresh = DEFAULT_REFRESH_TIME; // seconds
	WaveMap map;
	String generalstatus = "";
	Cursor _defaultCursor;
	Cursor _handCursor;

	// locale to be set from the html(jsp) page using <param> tags
	Locale _locale = null;
	protected NCWTranslator translator = null;

	// Keeps track of the maximum severity of the components. If the maximum
	// increases, then the sound is played. If the maximum severity decreases,
	// then sound is NOT played.
	private int maxSeverity = Integer.MIN_VALUE;

	boolean stopped;

	Thread runner;

	public void init() {
		_colours = new ColorTable(29);
		_conversions = new ConfigTable(29);
		_entityMetricLabels = new ConfigTable(89);
		_userInfo = new ConfigTable(89);
		_entityLabels = new ConfigTable(20);

		tracker = new MediaTracker(this);

		serverDown = false;

		mappage = getParameter("MapPage");

		_soundURL = getParameter("soundurl");

		// Try to get the map refresh value from the <param> in the
		// map's HTML.
		try {
			int refreshVal = Integer.parseInt(getParameter("refresh"));
			if (refreshVal >= MIN_REFRESH_TIME) {
				mapRefresh = refreshVal;
			} else {
				mapRefresh = MIN_REFRESH_TIME;
				System.err.println("Map refresh time cannot be set to less than "
						+ MIN_REFRESH_TIME + " seconds. Refresh time set to "
						+ MIN_REFRESH_TIME + " seconds");
			}
		} catch (NumberFormatException nfe) {
			System.err.println("Problem retrieving Map refresh value for "
					+ mappage + "! Using default value...");
			// Set the refresh value to the default.
			mapRefresh = DEFAULT_REFRESH_TIME;
		}

		URL docbase;
		docbase = this.getDocumentBase();
		mapserver = docbase.getHost();
		mapserverport = docbase.getPort();

		// getPort returns -1 when the URL has no explicit port. The protocol's default is used
		// then, and 80 if that is also unknown.
		if (mapserverport < 0) {
			mapserverport = docbase.getDefaultPort();
		}

		// From here on the port is never negative.
		mapserverport = (mapserverport < 0) ? 80 : mapserverport;

		mapprotocol = docbase.getProtocol();

		if (translator == null) {
			URL codebase = getCodeBase();
			translator = TranslatorManager.getInstance(codebase).getTranslator();
		}
		WaveMap.translator = translator;
		map = new WaveMap(mappage, this);

		maybeStartFlashThread();

		String prependURI = "";
		String prependParameterName = AppletConstants.get(
				AppletConstants.PORTAL_PREFIX_PARAMETER, null);

		if (prependParameterName != null) {
			prependURI = getParameter(prependParameterName);
			if (prependURI == null || prependURI.length() == 0)
				prependURI = "";
			else {
				if (prependURI.charAt(0) != '/') {
					prependURI = "/" + prependURI;
				}
			}
		}
		if (mapprotocol == null) {
			mapprotocol = "http://";
		}
		if (mapserverport != -1) {
			System.out.println(mapprotocol + "://" + mapserver + ":"
					+ mapserverport + prependURI);
			mapserverurl = mapprotocol + "://" + mapserver + ":"
					+ mapserverport + prependURI;
		} else
			mapserverurl = mapprotocol + "://" + mapserver + prependURI;

		String encodedMapName = "";
		try {
			// The map name is URL-encoded so names with spaces or special characters form valid
			// paths. If encoding fails, the name is left empty.
			encodedMapName = URLEncoder.encode(map.getName(), "UTF-8");
		} catch (UnsupportedEncodingException uee) {
		}

		mappageurl = mapserverurl + "/MapPage/" + encodedMapName;
		mapstatusurl = mapserverurl + "/MapState/" + encodedMapName;
		resourceurlstring = mapserverurl + "/Resources/" + encodedMapName
				+ "/";

		images = new Hashtable();

		String mapPageText;

		try {
			mapPageText = readURL(mappageurl);

			mapPageText = extractConfigData(mapPageText);

			map.parseMap(mapPageText);
		} catch (MalformedURLException mue) {
			System.out.println(mue);
		} catch (IOException e) {
			System.out.println(e);
		}

		if (!map.valid()) {
			System.out.println("No map data - unable to start");
			return;
		}

		// Say let's cache the images
		int nn = 1;
		for (Enumeration e = images.keys(); e.hasMoreElements();) {
			String imgTableKey = (String) e.nextElement();

			tracker.addImage((Image) images.get(imgTableKey), nn++);
		}

		try {
			// Now, instruct it to wait for all images to load.
			tracker.waitForAll();
		} catch (InterruptedException ie) {
			System.out.println("Interruption loading images");
		}

		setBackground(map.getBackColor());

		// The applet is sized only after the images have loaded, because the fallback size comes
		// from the background image.
		checkSize();

		_defaultCursor = getCursor();
		_handCursor = new Cursor(Cursor.HAND_CURSOR);
		initLocale();
	}

	public void imageRequest(String imageName) {
		// Each image is requested at most once; later calls find it in the cache.
		if (images.get(imageName) != null)
			return;

		// A request has been made to retrieve an image for the icon
		// decorations
		try {
			// The cache key is the raw name, while the URL uses the encoded name. If encoding
			// fails, the raw name is used in the URL.
			String encodedImgName = imageName;
			try {
				encodedImgName = URLEncoder.encode(imageName, "UTF-8");
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}

			URL resource = new URL(resourceurlstring + encodedImgName);

			// Asynchronous
			Image imageObj = getImage(resource);

			// added it to the image cache
			images.put(imageName, imageObj);

			// kick off fetcher
			super.prepareImage(imageObj, this);
		} catch (MalformedURLException mue) {
			System.out.println(mue);
		}
	}

	public void setStatusNow(String s) {
		if (s == null)
			return;

		setStatus(s);
		showStatus(s);
	}

	public void setStatus(String s) {
		if (s == null)
			return;
		generalstatus = s;
	}

	public String getStatus() {
		return generalstatus;
	}

	public Image getCacheImage(String imageName) {
		return (Image) images.get(imageName);
	}

	/**
	 * Parses a status update: a timestamp, followed by "|" and the status of
	 * the components. The map is reloaded when the timestamp changes.
	 */
	private synchronized void parseStatus(String s) {

		try {
			// Start do parse instant time
			int longStringEndIndex;
			String longString;

			// With no "|", the whole trimmed string is taken as the timestamp. The status passed
			// on below is then the same whole string, since indexOf returns -1 and -1 + 1 is 0.
			if ((longStringEndIndex = s.indexOf("|")) < 0) {
				longString = s.trim();
			} else {
				longString = s.substring(0, longStringEndIndex);
			}

			long currentTimeStamp = 0;

			try {
				// An unparsable timestamp leaves 0. The map is then rebuilt whenever the stored
				// timestamp is not 0.
				currentTimeStamp = Long.parseLong(longString);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}

			if (currentTimeStamp != timeStamp) {
				try {
					synchronized (this) {
						// The map is replaced with an empty one before reparsing, so a failed
						// reparse leaves an empty map in place until a later update succeeds.
						map = new WaveMap(mappage, this);
					}

					reparseMap();

					// The timestamp is stored only after a successful reparse, so a failed reload
					// is retried on the next status poll.
					timeStamp = currentTimeStamp;
				} catch (Exception e) // connection failed, retry
				{
					setStatus("Unable to refresh map (retrying)");
					return;
				}
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		String rest = s.substring(s.indexOf("|") + 1);

		// End do parse instant time

		map.parseStatus(rest);

		// Check to see if we need to play the sound (if we've got
		// a higher severity than before).
		if (checkForIncreasedSeverity(rest)) {
			maybePlaySound();
		}

		repaint();
	}

	/**
	 * Check to see if the severity of some component is higher than what was seen
	 * previously. <code>rest</code> is the set of the components (everything but
	 * the timestamp).
	 * 
	 * @param rest
	 *          - set of the components
	 * @return true, if a new severity was seen, else false
	 */
	private boolean checkForIncreasedSeverity(String rest) {
		int newMaxSeverity = getMaxSeverity(rest);
		boolean maxSeverityIncreased = true;

		// TRICKY: If this is the first time, then we don't have a previous severity
		// to compare against. If that's the case, then force the sound to be
		// played.
		if (maxSeverity != Integer.MIN_VALUE) {
			// The first status seen always counts as an increase, so the sound plays once on the
			// first update. After that it plays only when the new maximum is strictly greater; an
			// equal maximum stays silent.
			maxSeverityIncreased = (newMaxSeverity > maxSeverity);
		}

		// Set the severity, whether it increased or not
		maxSeverity = newMaxSeverity;

		return maxSeverityIncreased;
	}

	private int getMaxSeverity(String rest) {
		// An empty component list yields -1, which is below any severity a component can report.
		int severity = -1;
		StringTokenizer op = new StringTokenizer(rest, "|\n");
		while (op.hasMoreTokens()) {
			String ss = op.nextToken();
			int dataIndex = ss.indexOf(":");
			// A token without ':' gives indexOf -1, so the whole token is read as the state.
			String ev = ss.substring(dataIndex + 1);
			EntityState entityState = new EntityState();
			entityState.setState(ev);
			int stateSeverity = entityState.getMaxSeverity();
			if (stateSeverity > severity)
				severity = stateSeverity;
		}
		return severity;
	}

	private void maybePlaySound() {
		// Don't attempt to play a sound if none is specified
		if (_soundURL == null || _soundURL.length() == 0) {
			return;
		}

		// Try to play the sound; if not possible, then just beep
		try {
			URL url = new URL(expandURL(_soundURL));
			play(url);
		} catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	private void parseConfig(String configData, ConfigTable container) {
		// Entries are separated by '#'. Runs of '#' produce no empty entries.
		StringTokenizer tokens = new StringTokenizer(configData, "#");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();

			container.add(token);
		}
	}

	/**
	 * Extracts the different sections of configuration data from the Map that has
	 * been read in from the URL, and places each section of data into a
	 * appropriate table for later use. For each section of data, ends when the
	 * corresponding "#ENDxxx" is found. Also returns the remaining map data for
	 * use elsewhere.
	 * 
	 * 
	 * @param configdata -
	 *          the data to extract map settings from.
	 * 
	 * @return anything not in a special config data, should be everything else.
	 */
	protected String extractConfigData(String configdata) {
		String mapDataString = configdata;

		// Sections are cut in this fixed order, each from the start of whatever the previous cut
		// left. A section's text must therefore come after the previous section's end label. A
		// missing label leaves the data and that table untouched, and its text falls into the next
		// section found.
		mapDataString = extractData(mapDataString, "#ENDCOLOURS", _colours);
		mapDataString = extractData(mapDataString, "#ENDSEVERITYCONVERSIONS",
				_conversions);
		mapDataString = extractData(mapDataString, "#ENDENTITYMETRICINFO",
				_entityMetricLabels);
		mapDataString = extractData(mapDataString, "#ENDENTITYLABELS",
				_entityLabels);
		mapDataString = extractData(mapDataString, "#ENDUSERINFO", _userInfo);

		return mapDataString;
	}

	/**
	 * Gets a section of data in the map file between the beginning (of the string)
	 * and a specified end label. Returns the remaining map data for use elsewhere.
	 * The section is placed in the given table for later use.
	 * 
	 * @param mainData
	 *                the entire set of map data
	 * @param endLabel
	 *                the end to limit the extraction to
	 * @param dataTable
	 *                the table to place the found data into
	 * @return the entire set of map data with the section found removed.
	 */
	private String extractData(String mainData, String endLabel,
			ConfigTable dataTable) {
		int endLabelIndex = mainData.indexOf(endLabel);

		// Only process if we found it...
		if (endLabelIndex != -1) {
			// Everything before the label belongs to this section; the label itself is dropped.
			String extractedData = mainData.substring(0, endLabelIndex);

			// Just skip the #ENDxxx text and keep going!
			mainData = mainData.substring(endLabelIndex + endLabel.length());

			parseConfig(extractedData, dataTable);
		}
		return mainData;
	}

	private void reparseMap() throws MalformedURLException, IOException {
		String x = readURL(mappageurl);

		String mapDataString = extractConfigData(x);

		map.parseMap(mapDataString);

		// This runs after the config tables are refilled, so the flash preference it reads comes
		// from the latest map page.
		maybeStartFlashThread();
	}

	protected void maybeStartFlashThread() {
		// Start flash thread if necessary.
		System.out.println("ael_user_properties_flash_enabled:" + getBooleanUserPreference("ael_user_properties_flash_enabled"));
		// At most one flash thread runs at a time. The field is cleared only when the thread dies
		// from an exception.
		if (_flasherThread == null && getBooleanUserPreference("ael_user_properties_flash_enabled")) {
			_flasherThread = new FlashThread();
			_flasherThread.start();
		}
	}

	private String readURL(String url) throws MalformedURLException, IOException {
		StringBuffer sb = new StringBuffer();

		URL page = new URL(url);
		URLConnection urlconn = page.openConnection();

		urlconn.setUseCaches(false);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				urlconn.getInputStream(),"UTF-8"));
		String line = reader.readLine();

		while (line != null) {
			sb.append(line);
			sb.append('\n');
			line = reader.readLine();
		}
		reader.close();

		return sb.toString();
	}

	Thread _flasherThread = null;
	int appWidth;
	int appHeight;

	private static final long UPDATERATE = 100;

	public void start() {
		stopped = false;

		if (runner == null) {
			runner = new Thread(this);
			runner.start();
		}

	}

	public void run() {
		String y;

		if (!map.valid())
			return;

		while (!stopped && runner == Thread.currentThread()) {
			try {
				y = readURL(mapstatusurl);

				// A "not auth" reply ends polling for good. Only a later start() brings back a
				// running poller.
				if (y.startsWith("not auth")) {
					stopped = true;
					setStatusNow("Stopped - no longer able to obtain status");
					repaint(10);
				} else {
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
				// Calculate the map refresh duration based on the value defined
				// in the parameters of the HTML file
				try {
					// mapRefresh is in seconds and is never below MIN_REFRESH_TIME, so polls are
					// at least 3000 ms apart.
					Thread.sleep(mapRefresh * 1000);
				} catch (InterruptedException ie) {
				} // Take what we get and keep going...
			}
		}
	}

	// mechanism to stop the thread - thread should finish and exit
	public synchronized void stop() {
		stopped = true;
		// Clearing runner lets a later start() create a fresh thread. The old one exits after its
		// current sleep, once it sees stopped or that it is no longer the runner.
		runner = null;
		notify();
	}

	void checkSize() {
		appWidth = map.getWidth();
		appHeight = map.getHeight();

		// Fall back to the background image size when the map
		// has the width and height set to 0
		if ((appWidth == 0) && (appHeight == 0) && (map.getBgImage() != null)) {
			appWidth = map.getBgImage().getWidth(this);
			appHeight = map.getBgImage().getHeight(this);
		}

		if ((appWidth > 0) && (appHeight > 0)) {
			resize(appWidth, appHeight);

			repaint(0, 0, appWidth, appHeight);
		}
	}

	// Message shown while the server is down, one line per entry; the
	// widths are measured once on first use.
	private static final String[] serverDownStrings = {
			"Server is not", "responding." };
	private int[] stringWidths = new int[serverDownStrings.length];
	private int maxStringWidth = 0;

	private int fontHeight = -1;
	private int stringSpacing;
	private int fontAscent;

	public void paint(Graphics g) {
		if (gbuffer != null)
			gbuffer.clearRect(0, 0, appWidth, appHeight);

		if (stopped) {
			// Clear the graphics drawing area:
			g.setColor(Color.white);
			g.fillRect(0, 0, appWidth, appHeight);
			if (gbuffer != null) {
				gbuffer.setColor(Color.white);
				gbuffer.fillRect(0, 0, appWidth, appHeight);
			}
			return;
		} else if (serverDown) {
			if (gbuffer == null) {
				// create graphics
				buffer = createImage(appWidth, appHeight);

				gbuffer = buffer.getGraphics();
			}

			// Font metrics are measured once, on the first server-down paint, and kept in the
			// fields.
			if (fontHeight == -1) {
				// measure string bounds with font metrics
				FontMetrics fm = gbuffer.getFontMetrics();

				fontHeight = fm.getMaxAscent() + fm.getMaxDescent();

				for (int i = 0; i < serverDownStrings.length; i++) {
					stringWidths[i] = fm.stringWidth(serverDownStrings[i]);
					maxStringWidth = (stringWidths[i] > maxStringWidth) ? stringWidths[i]
							: maxStringWidth;
				}

				stringSpacing = fm.getMaxDescent();
				fontAscent = fm.getMaxAscent();
			}

			int height = buffer.getHeight(null);
			int width = buffer.getWidth(null);

			// The text block is centred vertically. With two strings, length / 2 is 1, so the
			// first baseline sits one font height above the middle, less the spacing.
			int textTop = (height / 2)
					- (fontHeight * (serverDownStrings.length / 2))
					- stringSpacing;

			int textCenter = width / 2;

			gbuffer.setColor(Color.lightGray);
			// The raised box pads the widest string by 10 pixels on each side and covers every
			// line plus its spacing.
			gbuffer.fill3DRect(((width / 2) - (maxStringWidth / 2)) - 10,
					((height / 2)
							- ((fontHeight + stringSpacing) * (serverDownStrings.length / 2)) - 10),
					maxStringWidth + 20,
					((fontHeight + stringSpacing) * serverDownStrings.length) + 20,
					true);

			gbuffer.setColor(Color.black);

			for (int i = 0; i < serverDownStrings.length; i++) {
				gbuffer.drawString(serverDownStrings[i], textCenter
						- (stringWidths[i] / 2),
						(textTop + (fontHeight * (i + 1))));
			}

			g.drawImage(buffer, 0, 0, this);
			return;
		}

		Rectangle r = g.getClipRect();

		if (gbuffer == null) {
			// create graphics
			buffer = createImage(appWidth, appHeight);

			gbuffer = buffer.getGraphics();
		}

		synchronized (this) {
			// Ensure the background image is fully painted.
			if (map.getBgImage() != null) {
				gbuffer.drawImage(map.getBgImage(), 0, 0, this);
			} else {
				Color c = map.getBackColor();

				if (c != null) {
					gbuffer.setColor(c);
					gbuffer.fillRect(0, 0, appWidth, appHeight);
				}
			}
		}
		synchronized (this) {
			// now the icons
			int itemCount = map.size();
			// Items are drawn from last to first, so the item at index 0 ends up on top.
			for (int i = itemCount - 1; i >= 0; i--) {
				MVisual mvis = map.getItemAt(i);

				mvis.conditionalDraw(gbuffer, r);
			}
		}
		int rx = r.x;
		int ry = r.y;
		int rx2 = r.x + r.width;
		int ry2 = r.y + r.height;
		g.drawImage(buffer, 0, 0, this);

	}

	public void update(Graphics g) {
		paint(g);
	}

	public boolean mouseExit(Event evt, int x, int y) {
		return true;
	}

	MVisual lastvis = null;

	static final String serverexpansion = "$(SERVER)";

	/**
	 * checks for mouse enter and mouse exit hotparts of icons
	 */
	public boolean mouseMove(Event evt, int x, int y) {
		if (stopped) {
			return true;
		}

		MVisual mvis = map.getItemAtPos(x, y);
		String tmp = getStatus();

		if (mvis == null) {
			// no visual
			showStatus(tmp);

			// The previously hovered item is repainted so its hover state is cleared from the
			// screen.
			if (lastvis != null) {
				Rectangle r = lastvis.getBounds();

				repaint(r.x, r.y, r.width, r.height);

				lastvis = null;
			}
		} else {
			// Toggle state if necessary.

			if ((lastvis != null) && (lastvis != mvis)) {
				// When the hover moves between two items, one repaint over their combined bounds
				// refreshes both.
				Rectangle r = mvis.getBounds().union(lastvis.getBounds());

				lastvis.notIsInHandler();
				lastvis = mvis;

				repaint(r.x, r.y, r.width, r.height);
			} else if (lastvis == null) {
				Rectangle r = mvis.getBounds();

				lastvis = mvis;

				repaint(r.x, r.y, r.width, r.height);
			}

			// The item label is shown after the general status, or alone when the status is empty.
			if (tmp.equals("")) {
				showStatus(mvis.getLabel());
			} else {
				showStatus(tmp + " : " + mvis.getLabel());
			}
		}

		showMouseOverFeedback(mvis);

		return true;
	}

	protected void showMouseOverFeedback(MVisual mvis) {
		if (mvis == null) {
			setCursor(_defaultCursor);
			return;
		}

		String action = (String) mvis.getProperty("action");

		if ((action == null) || (action.length() == 0)) {
			setCursor(_defaultCursor);
		} else {
			String status = "";
			if ("go".equals(action) || "Open URL".equals(action)) {
				status = (String) mvis.getProperty("url");
				showStatus(expandURL(status));
			} else if ("table".equals(action)
					|| "Event Table (TableView)".equals(action)) {
				String str = (String) mvis.getProperty("entity");
				String datasource = (String) mvis.getProperty("datasource");
				if (str != null) {
					status = getTableURL(str, datasource);
				}
			} else if ("ael".equals(action)
					|| "Active Event List (AEL)".equals(action)) {
				String str = (String) mvis.getProperty("entity");
				String datasource = (String) mvis.getProperty("datasource");
				if (str != null) {
					status = getAELURL(str, datasource);
				}
			} else if ("Lightweight Event List (LEL)".equals(action)
					|| "Light Weight Event List (LWEL)".equals(action)
					|| "lel".equals(action)) {
				String str = (String) mvis.getProperty("entity");
				String datasource = (String) mvis.getProperty("datasource");
				if (str != null) {
					status = getLWELURL(str, datasource);
				}
			}

			if ((status != null) && (status.length() > 0)) {
				showStatus(expandURL(status));

				// The hand cursor is set only when the action resolves to a non-empty target URL.
				// Unknown actions leave the cursor unchanged.
				if (getCursor().getType() != Cursor.HAND_CURSOR) {
					setCursor(_handCursor);
				}
			}
		}
	}

	public boolean mouseDown(Event evt, int x, int y) {
		if (stopped) {
			return true;
		}

		MVisual mvis = map.getItemClickedAtPos(x, y);

		if (mvis != null) {
			mvis.clickAction(this);
		}

		return true;
	}

	public boolean mouseUp(Event evt, int x, int y) {
		return true;
	}

	public boolean mouseDrag(Event evt, int x, int y) {
		if (stopped) {
			return true;
		}
		mouseMove(evt, x, y);
		return true;
	}

	public Color getColor(int n, String dataSourceName) {
		Color c = Color.white;

		if (dataSourceName != null && !"".equals(dataSourceName)) {
			// With a data source, the colour key is the severity concatenated with the name, for
			// example 5 and "ds1" give "5ds1". Without one, an Integer key is used. Unknown keys
			// fall back to white.
			c = (Color) _colours.get(n + dataSourceName);
		} else {
			c = (Color) _colours.get(new Integer(n));
		}

		return (c == null) ? Color.white : c;
	}

	public Color getFlashOnColor(int n, String dataSourceName) {
		Color c = getColor(n, dataSourceName);

		return createFlashColor(c.getRed(), c.getGreen(), c.getBlue());
	}

	protected Color createFlashColor(int ur, int ug, int ub) {
		int darkLevel = getIntegerUserPreference("ael_user_properties_flash_brightness");

		darkLevel -= 30000;
		// The brightness preference is centred on 30000 and scaled by 255. For example, 55500
		// gives (55500 - 30000) / 255 = 100, so each channel is darkened by 100 and floored at 0.
		// A value of 4500 gives -100, so each channel is brightened by 100 and capped at 255. A
		// missing preference reads as -1, giving -30001 / 255 = -117, because integer division
		// truncates toward zero.
		darkLevel /= 255;
		int r = ur;
		int g = ug;
		int b = ub;

		if (darkLevel > 0) {
			r = ur > darkLevel ? ur - darkLevel : 0;
			g = ug > darkLevel ? ug - darkLevel : 0;
			b = ub > darkLevel ? ub - darkLevel : 0;
		} else if (darkLevel < 0) {
			r = ur - darkLevel > 255 ? 255 : ur - darkLevel;
			g = ug - darkLevel > 255 ? 255 : ug - darkLevel;
			b = ub - darkLevel > 255 ? 255 : ub - darkLevel;
		}

		return new Color(r, g, b);
	}

	public String getSeverityConversion(int severity, String dataSourceName) {
		String conversion = null;

		if (dataSourceName != null && !"".equals(dataSourceName)) {
			conversion = (String) _conversions.get(severity + dataSourceName);
		} else {
			// Conversions are keyed by the severity as a String, such as "5". When no conversion
			// is found, that same string is returned.
			conversion = (String) _conversions.get("" + severity);
		}

		return conversion == null ? ("" + severity) : conversion;
	}

	public boolean getBooleanUserPreference(String name) {
		getUserPreference(name);
		try {
			// A missing preference gives null, which Boolean parses as false.
			Boolean val = new Boolean((String) _userInfo.get(name));
			return val.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String getUserPreference(String name) {
		return (String) _userInfo.get(name);
	}

	public int getIntegerUserPreference(String name) {
		getUserPreference(name);
		try {
			// A missing or non-numeric preference throws here, so the result is -1.
			Integer val = new Integer((String) _userInfo.get(name));
			return val.intValue();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public String getEntityLabel(String labelId) {
		return (String) _entityLabels.get(labelId);
	}

	public String getEntityMetricLabel(String entity) {
		String label = (String) _entityMetricLabels.get(entity);

		// Fallback order is the per-entity label, then the generic "entity.metric.label", then the
		// fixed "Metric:".
		if (label == null) {
			label = (String) _entityLabels.get("entity.metric.label");

			if (label == null) {
				label = "Metric:";
			}
		}

		return label;
	}

	public String getTableURL(String ent, String datasource) {
		String tableurlstring = mapserverurl + "/TableView/" + "?map=" + mappage
				+ "&entity=" + ent + "&datasource=" + datasource;

		return tableurlstring;
	}

	public String getAELURL(String ent, String datasource) {
		String urlstring = mapserverurl + "/AELView/?entity=" + ent
				+ "&datasource=" + datasource;

		return urlstring;
	}

	public String getLWELURL(String ent, String datasource) {
		String urlstring = mapserverurl + "/lwsel/lwsel.jsp?entityname=" + ent
				+ "&datasource=" + datasource;

		return urlstring;

	}

	/**
	 * URL Expansion is context sensitive. We have context as the URL server
	 * information
	 */
	public String expandURL(String url) {

		String nurl = url;

		int n = url.indexOf(serverexpansion);

		if (n != -1) {
			// Only the first "$(SERVER)" is replaced by the server URL.
			nurl = nurl.substring(0, n) + mapserverurl
					+ nurl.substring(n + serverexpansion.length());
		}

		return nurl;

	}

	public void prepareImage(String image_name, String map_name) {
		imageRequest(image_name);
	}

	public Image getImage(String image_name, String map_name) {
		return getCacheImage(image_name);
	}

	public void redrawMap() {
		repaint(10);
	}

	Image buffer;
	Graphics gbuffer;

	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int witdth, int height) {
		// Returning false once the image is complete stops further notifications for that image.
		if ((infoflags & ImageObserver.ALLBITS) != 0) {
			repaint();
			return false;
		}

		return true;
	}

	// Toggles the flash state of flashing items while flashing is enabled
	class FlashThread extends Thread {
		boolean flashNow = false;

		public void run() {
			try {
				while (getBooleanUserPreference("ael_user_properties_flash_enabled")) {
					getGraphics();

					if (map != null) {
						int itemCount = map.size();

						for (int i = itemCount - 1; i >= 0; i--) {
							MVisual mvis = map.getItemAt(i);

							Boolean b = (Boolean) mvis.getProperty("flash");

							boolean flashEnabled = false;

							if (b != null) {
								flashEnabled = b.booleanValue();
							}

							if ((mvis.isFlashing() && flashEnabled)
									|| (mvis.getFlashNow() && !flashNow)) {
								mvis.setFlashNow(flashNow);

								Rectangle r = mvis.getBounds();
								repaint(r.x, r.y, r.width, r.height);
							}
						}
					}

					flashNow = !flashNow;

					try {
						int sleeptime = getIntegerUserPreference("ael_user_properties_flash_time");

						// The flash period is at least 400 ms. A missing preference reads as -1,
						// so 400 ms is used.
						sleeptime = (sleeptime < 400) ? 400 : sleeptime;

						sleep(sleeptime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				System.out.println(
					"FlashThread.run() Caught exception " + e.getMessage());
				_flasherThread = null;
			}
		}
	}

	protected void initLocale() {
		String language = getParameter("locale-language");
		String country = getParameter("locale-country");
		String variant = getParameter("locale-variant");

		// The locale is set only when both language and country are given. Otherwise getLocale
		// returns null.
		if (language == null || language.equals("") || country == null
				|| country.equals(""))
			return;
		if (variant == null || "".equals(variant)) {
			_locale = new Locale(language, country);
			setLocale(_locale);
		} else {
			_locale = new Locale(language, country, variant);
			setLocale(_locale);
		}
	}

	public Locale getLocale() {
		return _locale;
	}

}
