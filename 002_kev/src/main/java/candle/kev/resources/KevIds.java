/*
 * Declares the lookup keys that KevBundle maps to text and images. KevBundle implements this
 * interface and uses the names unqualified. Every constant's value equals its own name, except
 * KEV_ID_TEMPLATE_TTILE, whose value is "KEV_ID_TEMPLATE_TITLE". Callers must therefore look that
 * entry up through the constant rather than by retyping the field name.
 */
package candle.kev.resources;

public interface
KevIds
{
	public static final String KEV_ID_HEADER_TEXT = "KEV_ID_HEADER_TEXT";
	/**
	 * The keys from here through KEV_ID_LOGON_MSG_INVALID_HOST cover the logon dialog: its title,
	 * help line, four field labels and three failure messages.
	 */
	public static final String KEV_ID_LOGON_DIALOG_TITLE = "KEV_ID_LOGON_DIALOG_TITLE";
	public static final String KEV_ID_LOGON_HELP = "KEV_ID_LOGON_HELP";
	public static final String KEV_ID_LOGON_HOST = "KEV_ID_LOGON_HOST";
	public static final String KEV_ID_LOGON_PORT = "KEV_ID_LOGON_PORT";
	public static final String KEV_ID_LOGON_USER = "KEV_ID_LOGON_USER";
	public static final String KEV_ID_LOGON_PASS = "KEV_ID_LOGON_PASS";
	/**
	 * In KevBundle this key and KEV_ID_LOGON_MSG_NO_PERMISSION map to the same sentence.
	 */
	public static final String KEV_ID_LOGON_MSG_ERROR = "KEV_ID_LOGON_MSG_ERROR";
	public static final String KEV_ID_LOGON_MSG_NO_PERMISSION = "KEV_ID_LOGON_MSG_NO_PERMISSION";
	public static final String KEV_ID_LOGON_MSG_INVALID_HOST = "KEV_ID_LOGON_MSG_INVALID_HOST";
	/**
	 * The keys from here through KEV_ID_ENTITY_NAME cover the configure dialog's title, filter
	 * choices, template and entity selection, and labels.
	 */
	public static final String KEV_ID_CONFIG_DIALOG_TITLE = "KEV_ID_CONFIG_DIALOG_TITLE";
	public static final String KEV_ID_CONFIG_FILTER_BY_IP_HOST = "KEV_ID_CONFIG_FILTER_BY_IP_HOST";
	public static final String KEV_ID_CONFIG_FILTER_BY_ITM = "KEV_ID_CONFIG_FILTER_BY_ITM";
	/**
	 * The field name and the string value differ here, and the value is what the bundle is keyed
	 * on.
	 */
	public static final String KEV_ID_TEMPLATE_TTILE = "KEV_ID_TEMPLATE_TITLE";
	public static final String KEV_ID_ENTITY_TITLE = "KEV_ID_ENTITY_TITLE";
	public static final String KEV_ID_TEMPLATES = "KEV_ID_TEMPLATES";
	public static final String KEV_ID_ENTITIES = "KEV_ID_ENTITIES";
	public static final String KEV_ID_ENTITY_GROUP_LABEL = "KEV_ID_ENTITY_GROUP_LABEL";
	public static final String KEV_ID_DATA_SOURCE_LABEL = "KEV_ID_DATA_SOURCE_LABEL";
	public static final String KEV_ID_CONFIG_FILTER_TYPE = "KEV_ID_CONFIG_FILTER_TYPE";
	public static final String KEV_ID_CONFIG_EVENT_GROUP = "KEV_ID_CONFIG_EVENT_GROUP";
	public static final String KEV_ID_TEMPLATE_NAME = "KEV_ID_TEMPLATE_NAME";
	public static final String KEV_ID_ENTITY_NAME = "KEV_ID_ENTITY_NAME";
	/**
	 * Message and title pair shown when a service ID is not defined.
	 */
	public static final String KEV_ID_INVALID_SERVICE = "KEV_ID_INVALID_SERVICE";
	public static final String KEV_ID_INVALID_SERVICE_TITLE = "KEV_ID_INVALID_SERVICE_TITLE";
	public static final String KEV_ID_SERVICE_ID_TITLE = "KEV_ID_SERVICE_ID_TITLE";
	public static final String KEV_ID_SERVICE_ID = "KEV_ID_SERVICE_ID";
	public static final String KEV_ID_SERVICE_ROOT_NODE_ID = "KEV_ID_SERVICE_ROOT_NODE_ID";
	public static final String KEV_ID_SERVICE_INNER_NAME_ID = "KEV_ID_SERVICE_INNER_NAME_ID";
	/**
	 * Title and message pair shown when the data source or entities cannot be retrieved.
	 */
	public static final String KEV_ID_ERROR_FETCH_DS_TITLE_ID = "KEV_ID_ERROR_FETCH_DS_TITLE_ID";
	public static final String KEV_ID_ERROR_FETCH_DS_ID = "KEV_ID_ERROR_FETCH_DS_ID";
	/**
	 * Message and title pair shown after too many failed logins.
	 */
	public static final String KEV_ID_MAX_LOGONS_FAILED = "KEV_ID_MAX_LOGONS_FAILED";
	public static final String KEV_ID_MAX_LOGONS_FAILED_TITLE = "KEV_ID_MAX_LOGONS_FAILED_TITLE";
	public static final String KEV_ID_USE_TEP_CREDENTIALS = "KEV_ID_USE_TEP_CREDENTIALS";
	/**
	 * Maps to images/blank.gif in KevBundle.
	 */
	public static final String BLANK_ICON = "BLANK_ICON";
}
