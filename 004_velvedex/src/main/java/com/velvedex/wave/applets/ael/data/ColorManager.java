package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.FilteredObjectInputStream;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ColorManager extends DataManager implements ActionListener, PreferenceChangeListener {

	// Keep a handle on our singleton instance.
	protected static ColorManager _instance = null;

	// Keep a handle on the CommunicationManager.
	protected CommunicationManager _communicationManager = null;

	// The Map where we'll keep the color data.
	protected Map _dataSourceColorsMap;
	
	// Map to store the max color possible for a datasource
	protected Map _dataSourceMaxColorValMap;

	// The brightness of the flashing color.
	protected int _flashBrightness = 65535;

	// Whether we've resynchronized yet.
	protected boolean _colorsResynchronized = false;

	/** Create a ColorManager that will deal with the supplied CommunicationManager. */
	protected ColorManager(CommunicationManager communicationManager, PreferenceManager preferenceManager, ProgressWindow progressWindow) {
		Utility.appletDebug(0, "D0011", DebugMessages.D0011);

		progressWindow.updateBar(InfoMessages.I0005);
		_communicationManager = communicationManager;
		_flashBrightness = preferenceManager.addIntegerPreferenceListener("ael_user_properties_flash_brightness", this);

		_dataSourceColorsMap = Collections.synchronizedMap(new HashMap());
		_dataSourceMaxColorValMap = Collections.synchronizedMap(new HashMap());
		// get the colors from the server.
		resync();
		progressWindow.updateBar(InfoMessages.I0013);
	}

	/** Get the singleton instance of this ColorManager. */
	public synchronized static ColorManager getInstance(CommunicationManager communicationManager, PreferenceManager preferenceManager, ProgressWindow progressWindow) {
		if (_instance == null)
			_instance = new ColorManager(communicationManager, preferenceManager, progressWindow);
		return _instance;
	}

	/** Get the singleton instance of this ColorManager. */
	public synchronized static ColorManager getInstance() {
		return _instance;
	}

	/** Re-get the colors from the server. */
	public synchronized void resync() {
		CommunicationRequest request = new CommunicationRequest("/_tb37b/ael/Colours");
		HttpCommunicationResponse response = _communicationManager.commsEventPerformed(request);
		int respCode = response.getResponseCode();
		Object [] args = { new Integer(respCode) };
		Utility.appletDebug(1, "D0012", DebugMessages.D0012, args);

		boolean success = false;
		_colorsResynchronized = false;

		try {
			if (respCode == 200) {
				InputStream is = response.getInputStream();
				if (is != null) {
					ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
					Nova transaction = (Nova) ois.readObject();
					ois.close();
					processTransaction(transaction);
					fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE));
					fireMessageEvent(InfoMessages.I0013);
					success = true;
				}
			}
		} catch (Throwable e) {
			Object args2[] = {
				e.getMessage()
			};
			ErrorMessages.println("E0001", ErrorMessages.E0001, args2);
		}

		if (!success) {
			ErrorMessages.println("E0030", ErrorMessages.E0030);
			fireMessageEvent(ErrorMessages.E0030);
		}

		_colorsResynchronized = true;
	}

	public boolean isResynchronized() {
		return _colorsResynchronized;
	}

	public void actionPerformed(ActionEvent ae) {
		resync();
	}

	/** Process a full content of the /_tb37b/ael/Colours page. */
	protected void processTransaction(Nova transaction) throws NoSuchItemException {
		for (int i = 0; i < transaction.getNovaCount(); i++) {
			Nova entries = transaction.getNovaAt(i);

			// Check for a command transaction.
			if (entries.getType().equals("commands")) {
				_dispatcher.processCommand(entries);
				resync();
				return;
			}

			if (entries.getType().equals("operation") && entries.getProperty("type").equals("colours")) {
				try {
					Nova dataSourceColors;
					Nova entry;
					for (int k = 0; k < entries.getNovaCount(); k++) {
						int maxColorVal = -1;
						dataSourceColors = entries.getNovaAt(k);
						String dataSourceName = (String) dataSourceColors.getProperty("datasource");

						for (int j = 0; j < dataSourceColors.getNovaCount(); j++) {
							entry = dataSourceColors.getNovaAt(j);
							Object [] args = { entry };
							Utility.appletDebug(5, "D0013", DebugMessages.D0013, args);
							Integer severity = (Integer) entry.getProperty("value");

							Integer ackedRed = (Integer) entry.getProperty("AckedRed");
							Integer ackedGreen = (Integer) entry.getProperty("AckedGreen");
							Integer ackedBlue = (Integer) entry.getProperty("AckedBlue");
							Integer unackedRed = (Integer) entry.getProperty("UnackedRed");
							Integer unackedGreen = (Integer) entry.getProperty("UnackedGreen");
							Integer unackedBlue = (Integer) entry.getProperty("UnackedBlue");

							// Create a couple of colors.
							Color acknowledged = new Color(ackedRed.intValue(), ackedGreen.intValue(), ackedBlue.intValue());
							Color unacknowledged = new Color(unackedRed.intValue(), unackedGreen.intValue(), unackedBlue.intValue());

							// Create a flash color from the unacknowledged color.
							Color flashOnColor = createFlashColor(unackedRed, unackedGreen, unackedBlue);

							// Create the ColorList.
							Color [] colors = { unacknowledged, acknowledged, flashOnColor };

							Map colorsMap = new HashMap();
							colorsMap.put(severity, new ColorList(colors));

							_dataSourceColorsMap.put(dataSourceName + severity, colorsMap);

							if (severity.intValue() >= maxColorVal)
								// Add 1 to the max color value, because we use 0 based to index into colours array
								// Colours array will have (max severity + 1) number of colours in it
								maxColorVal = severity.intValue()+1;
						}

						_dataSourceMaxColorValMap.put(dataSourceName, new Integer(maxColorVal));
					}
				} catch (Exception e) {
					Object [] args = { e.getMessage() };
					ErrorMessages.println("E0002", ErrorMessages.E0002, args);
				}
			}
		}
	}

	/** Create a flash color based on a supplied color. */
	protected Color createFlashColor(int ur, int ug, int ub) {
		int darkLevel = _flashBrightness;

		// Set the darkness of the flash.
		darkLevel -= 30000;
		darkLevel /= 255;

		int r = ur;
		int g = ug;
		int b = ub;

		if (darkLevel > 0) {
			// Darken
			r = ur > darkLevel ? ur - darkLevel : 0;
			g = ug > darkLevel ? ug - darkLevel : 0;
			b = ub > darkLevel ? ub - darkLevel : 0;
		} else if (darkLevel < 0) {
			// Lighten
			r = (ur - darkLevel) > 255 ? 255 : (ur - darkLevel);
			g = (ug - darkLevel) > 255 ? 255 : (ug - darkLevel);
			b = (ub - darkLevel) > 255 ? 255 : (ub - darkLevel);
		}

		return new Color(r, g, b);
	}

	/** Return the appropriate color for a given severity and state. */
	public Color getColor(int value, int state, String dataSourceName) {
		Color color = Color.lightGray;
		if (value >= 0) {
			try {
				Map colorsMap = (Map) _dataSourceColorsMap.get(dataSourceName + value);
				ColorList colList = (ColorList) colorsMap.get(new Integer(value));
				color = colList.getColor(state);
			} catch (Exception e) {
				Object [] args = { new Integer(value), new Integer(state) };
				ErrorMessages.println("E0003", ErrorMessages.E0003 + e.getMessage(), args);
				color = Color.lightGray;
			}
		}
		return color;
	}

	/** Return the colors vector for a given state. */
	public Vector getColorVector(int state, String dataSourceName) {
		Vector colors = new Vector();
		int maxColorVal = getMaxColorVal( dataSourceName );
		for (int i = 0; i <  maxColorVal; i++) 
			colors.add(getColor(i, state, dataSourceName));
		return colors;
	}

	/** Return the maximum color value that the datasource can have */
	protected int getMaxColorVal(String dataSourceName) {
		try {
			Integer val = (Integer) _dataSourceMaxColorValMap.get(dataSourceName);
			return val.intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** Recompute the flash colors when the flash brightness changes. */
	public void preferenceChangePerformed(PreferenceChangeEvent event) {
		if (event.getName().equals("ael_user_properties_flash_brightness")) {

			// Keep a handle on the new flash brightness.
			Integer newValue = (Integer) event.getNewValue();
			_flashBrightness = newValue.intValue();

			// The flash colors for each datasource are rebuilt
			// from the unacknowledged color at the new brightness level.
			Collection c = _dataSourceColorsMap.values();
			Map[] allColorMaps = (Map[]) c.toArray(new Map[c.size()]);
			for (int j = 0; j < allColorMaps.length; j++) {
				Map colorsMap = allColorMaps[j];
				Collection values = colorsMap.values();
				Iterator i = values.iterator();
				while (i.hasNext()) {
					ColorList colorList = (ColorList) i.next();
					try {
						Color baseColor = colorList.getColor(0);
						colorList.setColor(2, createFlashColor(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue()));
					} catch (Exception e) {
						Object [] args = { event.getName(), e.getMessage() };
						ErrorMessages.println("E0004", ErrorMessages.E0004, args);
					}
				}
			}
		}
	}
}
