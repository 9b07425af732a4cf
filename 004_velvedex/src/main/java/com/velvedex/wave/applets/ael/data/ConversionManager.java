/*
 * Downloads a conversion table for each datasource from the server, keeps the tables in a
 * synchronized map keyed by datasource name, and uses them to turn integer cell values into
 * display text. Cells in columns with no conversion may instead be shown as dates through a shared
 * date format. getInstance builds the single instance, whose constructor runs resync, and then
 * registers it for the time-zone and time-format preferences and applies both to that format.
 * resync deserializes a Nova and passes it to processTransaction, which stores each table.
 * maybeGetConversion is the per-cell entry point that chooses between conversion and date
 * formatting.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.wave.applets.ael.common.ConversionSource;
import com.velvedex.wave.applets.ael.common.CustomDateFormat;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ConversionManager extends DataManager implements ActionListener, PreferenceChangeListener, ConversionSource {

	protected static ConversionManager _instance;

	protected CommunicationManager _communicationManager = null;

	protected Map _dataSourceConversionMap = null;

	protected CustomDateFormat _dateFormat;

	// Whether we've resynchronized yet.
	protected boolean _conversionsResynchronized = false;

	/** Create a ConversionManager that will deal with the supplied CommunicationManager. */
	protected ConversionManager(CommunicationManager communicationManager, ProgressWindow progressWindow, Locale locale) {
		Utility.appletDebug(0, "D0032", DebugMessages.D0032);

		progressWindow.updateBar(InfoMessages.I0006);
		_communicationManager = communicationManager;
		// This starting pattern only lasts until getInstance applies the time-format preference.
		_dateFormat = new CustomDateFormat("dd/MM/yy H:mm:ss", locale);

		_dataSourceConversionMap = Collections.synchronizedMap(new HashMap());

		resync();
	}

	/** Get the singleton instance of this ConversionManager. */
	public synchronized static ConversionManager getInstance(CommunicationManager communicationManager, ProgressWindow progressWindow, Locale locale) {
		if (_instance == null) {
			_instance = new ConversionManager(communicationManager, progressWindow, locale);

			PreferenceManager pm = PreferenceManager.getInstance();

			// The returned string is used as the current time-zone ID; TimeZone.getTimeZone falls
			// back to GMT for an ID it does not recognise.
			String timeZoneID = pm.addStringPreferenceListener("timezone", _instance);
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
			_instance._dateFormat.setTimeZone(timeZone);

			String pattern = pm.addStringPreferenceListener("ael_user_properties_timeformat", _instance);
			_instance._dateFormat.applyPattern(pattern);
		}

		return _instance;
	}

	public void preferenceChangePerformed(PreferenceChangeEvent event) {
		if (event.getName().equals("ael_user_properties_timeformat")) {
			String value = (String) event.getNewValue();
			_dateFormat.applyPattern(value);
		} else if (event.getName().equals("timezone")) {
			// The pattern is read before the time-zone change and applied again afterwards, so the
			// format keeps the same pattern.
			String datePattern = _dateFormat.toPattern();
			String newTimeZoneID = (String) event.getNewValue();
			TimeZone newTimeZone = TimeZone.getTimeZone(newTimeZoneID);
			_dateFormat.setTimeZone(newTimeZone);
			_dateFormat.applyPattern(datePattern);
		}
	}

	/** Re-get the conversions from the server. */
	public synchronized void resync() {
		boolean success = false;
		// The flag is set back to true at the end whether or not the fetch worked, so
		// isResynchronized reports a finished attempt, not a successful one.
		_conversionsResynchronized = false;

		Nova transaction = null;

		try {
			CommunicationRequest request = new CommunicationRequest("/_tb37b/ael/Conversions/");
			HttpCommunicationResponse response = _communicationManager.commsEventPerformed(request);
			int respCode = response.getResponseCode();
			Object [] args = { new Integer(respCode) };
			Utility.appletDebug(1, "D0033", DebugMessages.D0033, args);

			// A response code other than 200 leaves success false, and only the general E0035
			// failure path reports it.
			if (respCode == 200) {
				InputStream is = response.getInputStream();
				if (is != null) {
					ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
					transaction = (Nova) ois.readObject();
					ois.close();
					processTransaction(transaction);
					success = true;
				} else {
					ErrorMessages.println("E0039", ErrorMessages.E0039);
				}
			}
		} catch (ConnectException e) {
			Object [] args = { e.getMessage() };
			ErrorMessages.println("E0031", ErrorMessages.E0031, args);
		} catch (IOException e) {
			Object [] args = { e.getMessage() };
			ErrorMessages.println("E0032", ErrorMessages.E0032, args);
		} catch (ParseException e) {
			Object [] args = { e.getMessage() };
			ErrorMessages.println("E0033", ErrorMessages.E0033, args);
		} catch (Throwable t) {
			Object [] args = { t.getMessage() };
			ErrorMessages.println("E0032", ErrorMessages.E0032, args);
		}

		//Do we have a set of conversions?
		if (!success) {
			ErrorMessages.println("E0035", ErrorMessages.E0035);
			// After a failed fetch the map is empty, so getConversion returns null and
			// columnIsConverted returns false for every datasource.
			_dataSourceConversionMap.clear();
			fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE_FAILED));
		} else {
			fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE));
			fireMessageEvent(InfoMessages.I0014);
		}

		_conversionsResynchronized = true;
	}

	public boolean isResynchronized() {
		return _conversionsResynchronized;

	}

	/** Process a full content of the /_tb37b/ael/Conversions/ page. */
	protected void processTransaction(Nova transaction) throws NoSuchItemException {
		Nova entries = null;

		for (int i = 0; i < transaction.getNovaCount(); i++) {
			entries = transaction.getNovaAt(i);

			// Check for a command transaction.
			if (entries.getType().equals("commands")) {
				// A commands entry is dispatched and the fetch is repeated. Because of the return,
				// later entries in this transaction are ignored. The nested resync runs on the
				// same thread, so it re-enters the synchronized method without blocking.
				_dispatcher.processCommand(entries);
				resync();
				return;
			}

			// A missing type property throws NoSuchItemException out of this method, and resync
			// logs it under E0032.
			if (entries.getType().equals("operation") && entries.getProperty("type").equals("conversions")) {
				for (int j = 0; j < entries.getNovaCount(); j++) {
					Nova dataSourceConversions = entries.getNovaAt(j);

					if (dataSourceConversions.getType().equals("datasourceconversions")) {
						String dataSourceName = (String) dataSourceConversions.getProperty("datasource");
						// A table replaces any earlier one for the same datasource. Datasources
						// missing from a successful response keep their old tables, because the
						// map is only cleared on failure.
						_dataSourceConversionMap.put(dataSourceName, dataSourceConversions);
						Utility.appletDebug(3, "D0034", DebugMessages.D0034);
					}
				}
			}
		}
	}

	public void actionPerformed(ActionEvent ae) {
		resync();
	}

	/** Return a converted value for a supplied column name and value. */
	public String getConversion(String colName, int value, String dataSourceName) {
		// Returns null when the datasource has no table. When the table exists but no entry
		// matches, the value comes back as decimal text, for example 5 becomes "5".
		Nova conversionData = (Nova) _dataSourceConversionMap.get(dataSourceName);

		if (conversionData == null)
			return null;

		for (int i = 0; i < conversionData.getNovaCount(); i++) {
			Nova conversion = conversionData.getNovaAt(i);
			// An entry with missing properties is logged and skipped, and the search moves on to
			// the next entry.
			try {
				String entryColName = (String) conversion.getProperty("colname");
				Integer entryValue = (Integer) conversion.getProperty("value");
				String entryConversion = (String) conversion.getProperty("conversion");
				if (entryColName.equals(colName) && entryValue.intValue() == value) {
					return entryConversion;
				}
			} catch (NoSuchItemException e) {
				Object [] args = { e.getMessage(), colName, new Integer(value) };
				ErrorMessages.println("E0036", ErrorMessages.E0036, args);
			} catch (Exception e) {
				Object [] args = { e.getMessage(), colName, new Integer(value) };
				ErrorMessages.println("E0037", ErrorMessages.E0037, args);
			}
		}

		// No conversion matched - return the value itself as a string.
		return new Integer(value).toString();
	}

	public boolean columnIsConverted(String colName, String dataSourceName) {
		Nova conversionData = (Nova) _dataSourceConversionMap.get(dataSourceName);

		if (conversionData == null)
			return false;

		// Any entry with this column name counts, whatever its value.
		for (int i = 0; i < conversionData.getNovaCount(); i++) {
			Nova conversion = conversionData.getNovaAt(i);
			try {
				String entryColName = (String) conversion.getProperty("colname");
				if (entryColName.equals(colName)) {
					return true;
				}
			} catch (NoSuchItemException e) {
				Object [] args = { e.getMessage(), colName };
				ErrorMessages.println("E0038", ErrorMessages.E0038, args);
			}
		}

		return false;
	}

	public Object maybeGetConversion(NovaJCDataSource ds, int row, int column, String columnName, Object object, boolean fieldTypeFromColumn, String dataSourceName) {
		// Converted columns must hold integer text: parseInt throws NumberFormatException
		// otherwise, and this method does not catch it.
		if (columnIsConverted(columnName, dataSourceName)) {
			// Treat the value as an integer.
			int value = Integer.parseInt(object.toString());
			String conversion = getConversion(columnName, value, dataSourceName);

			// A conversion was found. Use it.
			if (conversion != null)
				object = conversion;
		} else {
			Object date = null;
			// The flag chooses where the field type comes from: the column type of the data source
			// or the row's fieldType property.
			if (fieldTypeFromColumn) {
				date = maybeGetColumnValueAsDate(column, object, ds);
			} else {
				date = maybeGetRowValueAsDate(row, object, ds);
			}
			if (date != null)
				object = date;
		}

		return object;
	}

	/** Return the object as a date if necessary (when fieldType is from column). */
	protected Object maybeGetColumnValueAsDate(int column, Object object, NovaJCDataSource nds) {
		try {
			int fieldType = nds.getColumnType(column);

			// Only these field types hold a time in seconds.
			if (fieldType != 4 && fieldType != 7 && fieldType != 8 && fieldType != 1) {
				return object;
			}

			// Check the field value.

			long time = Long.parseLong(object.toString());

			// Seconds are multiplied by 1000 to get milliseconds. For example, 60 becomes
			// Date(60000), which the default pattern prints as "01/01/70 0:01:00" in UTC.
			Date date = new Date(time * 1000);
			object = _dateFormat.format(date);
		} catch (Exception e) {
			// Just use the value as it was. 
		}

		// Any failure, whether in the type lookup or the parse, leaves the original object
		// unchanged.
		return object;
	}

	/** Return the object as a date if necessary (when fieldType is from row). */
	protected Object maybeGetRowValueAsDate(int row, Object object, NovaJCDataSource nds) {
		try {
			Nova rowNova = nds.getRowNova(row);
			// With no row metadata there is no field type to test, so the value is returned as it
			// is.
			if (rowNova == null)
				return object;

			// A missing fieldType property or one of another type throws, and the catch below
			// returns the original value.
			Integer type = (Integer) rowNova.getProperty("fieldType");
			int fieldType = type.intValue();

			// Only these field types hold a time in seconds.
			if (fieldType != 4 && fieldType != 7 && fieldType != 8 && fieldType != 1) {
				return object;
			}

			// One of the nominated values. Check the field value.
			long time = Long.parseLong(object.toString());

			Date date = new Date(time * 1000);
			return _dateFormat.format(date);
		} catch (Exception e) {
			// Just use the value as it was.
		}

		return object;
	}
}
