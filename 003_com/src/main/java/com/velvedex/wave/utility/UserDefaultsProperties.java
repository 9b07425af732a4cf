/*
 * Holds the user default settings in a single shared Properties object, created when the class
 * loads. The constructor reads userdefaults.props from the system config directory. Only if that
 * read throws are the built-in name/value pairs below written in with setProperty.
 */
package com.velvedex.wave.utility;

import java.io.FileInputStream;
import java.util.Properties;

public class UserDefaultsProperties extends Properties
{
	/**
	 * Built-in defaults as name/value string pairs, used only by the constructor's fallback;
	 * numbers and booleans are stored as strings, such as "60" and "true". The timezone default,
	 * GMT+00:00, becomes Etc/GMT-0 when passed through TimeZoneConstants.getStandardizedTimeZone.
	 */
	private String[][] _defaultProps =
	{
		{ "ael_user_properties_allow_select", "true" },
		{ "ael_user_properties_allow_custom_refresh", "false" },
		{ "ael_user_properties_refresh_time", "60" },
		{ "ael_user_properties_minimum_refresh_time", "30" },

		{ "ael_user_properties_show_colors", "true" },
		{ "ael_user_properties_show_info", "true" },
		{ "ael_user_properties_show_journal", "true" },
		{ "ael_user_properties_allow_journal_edit", "true" },
		{ "ael_user_properties_show_details", "true" },
		{ "ael_user_properties_show_preferences", "true" },

		{ "ael_user_properties_monitor_show_number", "true" },
		{ "ael_user_properties_monitor_show_highest", "true" },
		{ "ael_user_properties_monitor_show_highest_color", "false" },
		{ "ael_user_properties_monitor_show_lowest", "true" },
		{ "ael_user_properties_monitor_show_lowest_color", "false" },
		{ "ael_user_properties_monitor_show_metric", "true" },
		{ "ael_user_properties_monitor_distribution_meter", "histogram" },

		{ "ael_user_properties_flash_time", "400" },
		{ "ael_user_properties_flash_brightness", "0" },
		{ "ael_user_properties_flash_enabled", "false" },

		{ "ael_user_properties_show_summarybar", "true" },
		{ "ael_user_properties_show_toolbar", "true" },

		{ "ael_user_properties_monitor_font_name", "Dialog" },
		{ "ael_user_properties_monitor_font_size", "12" },
		{ "ael_user_properties_timeformat", "short" },

		{ "ael_user_properties_eventlist_font_name", "Dialog" },
		{ "ael_user_properties_eventlist_font_size", "12" },
		{ "ael_user_properties_eventlist_width", "600" },
		{ "ael_user_properties_eventlist_height", "450" },

		{ "ael_user_properties_notify_enabled", "false" },
		{ "ael_user_properties_notify_when_iconized", "true" },
		{ "ael_user_properties_notify_always", "true" },
		{ "ael_user_properties_notify_insert", "false" },
		{ "ael_user_properties_notify_delete", "true" },
		{ "ael_user_properties_notify_update", "false" },
		{ "ael_user_properties_notify_play_sound", "true" },
		{ "ael_user_properties_notify_sound_url", "" },
		{ "ael_user_properties_notify_flash_icon", "true" },
		{ "ael_user_properties_notify_open_window", "false" },
		{ "ael_user_properties_notify_open_url", "false" },
		{ "ael_user_properties_notify_url", "" },
		{ "ael_user_properties_notify_url_target", "_blank" },

		{ "map_editor_user_properties_snap_to_grid", "true" },
		{ "map_editor_user_properties_show_grid", "false" },
		{ "map_editor_user_properties_grid_size", "5" },

		{ "ael_user_properties_allow_view_builder_access", "false" },
		{ "ael_user_properties_allow_filter_builder_access", "false" },
		{ "ael_user_properties_monitor_num_cols", "4" },

		{ "license_band", "0" },
		{ "timezone", "GMT+00:00" }
	};

	/**
	 * Built eagerly, so the file is read once, when the class is initialized, and every caller
	 * shares the result.
	 */
	private static UserDefaultsProperties instance = new UserDefaultsProperties();

	public static UserDefaultsProperties getInstance ()
	{
		return instance;
	}

	private UserDefaultsProperties ()
	{
		try
		{
			// The file name is appended directly to what Utility.expandPath returns, with no
			// separator added.
			String filename = Utility.expandPath("system.directory", "%%/config/system") + "userdefaults.props";

			// Load the user defaults; the built-in ones are used if this fails
			try (FileInputStream in = new FileInputStream(filename))
			{
				// If this load succeeds, none of the built-in pairs are added, so names the file
				// lacks stay unset.
				load (in);
			}
		}
		catch (Exception e)
		{
			LogFile.println("Hello.init()() caught exception reading userdefaults.props. Using defaults.");
			// Each pair is set with setProperty, so a name that is already present gets
			// overwritten.
			for (int i = 0; i < _defaultProps.length; i++)
			{
				String[] nvp = _defaultProps[i];
				setProperty(nvp[0], nvp[1]);
			}
		}
	}
}
