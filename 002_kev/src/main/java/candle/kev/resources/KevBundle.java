/*
 * Supplies the "kev" resource bundle, a list bundle mapping keys to gif image paths and English
 * display text. The static getBundle builds one shared Bundle on first call, adds an image loader
 * and a panel loader to it, and registers it with BundleManager. Every later call returns that
 * same cached object. Because the class implements KevIds and KfwIds, the contents table can name
 * their key constants without qualification. The Versioned methods pass straight through to a
 * fixed IntegerVersion of 100.
 */
package candle.kev.resources;

import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.util.ImageLoader;
import candle.kjr.util.IntegerVersion;
import candle.kjr.util.PanelLoader;
import candle.kjr.util.Versioned;

import java.util.ListResourceBundle;

public class
KevBundle
    extends ListResourceBundle
    implements KevIds, KfwIds, Versioned
{
    /**
     * BUNDLE_ID is the short id given to the Bundle. BUNDLE_NAME is joined from two literals and
     * spells out this class's own fully qualified name.
     */
    private static final String BUNDLE_ID = "kev";
    private static final String BUNDLE_NAME =
        "candle.kev.resources." +
        "KevBundle";
    /**
     * Fixed version value that getVersion and compareVersion both delegate to.
     */
    private static final IntegerVersion version = new IntegerVersion(100);

    /**
     * Shared cache that stays null until the first getBundle call fills it.
     */
    private static Bundle bundle = null;

    // Public Methods
    public static final Bundle getBundle()
    {
        // The locale is read only on the first call. If BundleManager's current locale changes
        // afterwards, later calls still return the bundle built for the earlier locale.
        if (null == bundle)
        {
            bundle = new Bundle(BUNDLE_ID, BUNDLE_NAME, BundleManager.getCurrentLocale());

            // Both loaders are attached before the bundle is handed to BundleManager, so it is
            // registered already holding them.
            bundle.addResourceLoader(new ImageLoader());
            bundle.addResourceLoader(new PanelLoader());

            BundleManager.addBundle(bundle);
        }

        return bundle;
    } // getBundle

    // Base class overrides
    public Object[][] getContents()
    {
        // Returns the shared static table itself rather than a copy.
        return contents;
    }

    // Versioned interface implementation
    public Object getVersion()
    {
        return version.getVersion();
    }

    public int compareVersion(Object targetVersion)
    {
        return version.compareVersion(targetVersion);
    }

    /**
     * Each row pairs a key with its value. The BLANK_ICON and "KEV_ID_ICON" rows hold relative gif
     * paths, and the rest hold display text. Most keys are KevIds constants, while "KEV_ID_ICON",
     * "KEV_ID_TEXT", "KEV_ID_S_TEXT", "KEV_ID_L_TEXT" and "LAST_LINE" are literals. Lookups use
     * the constant's value, so the KEV_ID_TEMPLATE_TTILE row is stored under
     * "KEV_ID_TEMPLATE_TITLE". The error and no-permission logon messages carry identical text.
     */
    private static final Object[][] contents = {
	{ BLANK_ICON, "images/blank.gif" },
	{ "KEV_ID_ICON", "images/kev000.gif" },
        { "KEV_ID_TEXT", "Active Event List"},
    	{ "KEV_ID_S_TEXT", "Active Event List"},
    	{ "KEV_ID_L_TEXT", "Active Event List"},
    	{ KEV_ID_HEADER_TEXT, "Active Event List"},
    	{ KEV_ID_LOGON_DIALOG_TITLE, "Netcool Active Event List - Login"},
    	{ KEV_ID_LOGON_HELP, "Enter your logon credentials for the Netcool server"},
    	{ KEV_ID_LOGON_HOST, "Host Name:"},
    	{ KEV_ID_LOGON_PORT, "Port:"},
    	{ KEV_ID_LOGON_USER, "User Name:"},
    	{ KEV_ID_LOGON_PASS, "Password:"},
    	{ KEV_ID_LOGON_MSG_ERROR, "Permission Error - please verify that a valid username and password were provided."},
    	{ KEV_ID_LOGON_MSG_NO_PERMISSION, "Permission Error - please verify that a valid username and password were provided."},
    	{ KEV_ID_LOGON_MSG_INVALID_HOST, "Connection Error - please verify that a valid hostname and port were provided."},
    	{ KEV_ID_CONFIG_DIALOG_TITLE, "Netcool Active Event List - Configure"},
    	{ KEV_ID_TEMPLATE_TTILE, "Select the Template"},
    	{ KEV_ID_TEMPLATES, "Templates"},
    	{ KEV_ID_ENTITIES, "Entities"},
    	{ KEV_ID_ENTITY_TITLE, "Select the Entity"},
    	{ KEV_ID_CONFIG_FILTER_TYPE, "Filter Type:"},
    	{ KEV_ID_CONFIG_FILTER_BY_IP_HOST, "Filter by ITM Hostname or IP Address"},
    	{ KEV_ID_CONFIG_FILTER_BY_ITM, "Filter by ITM"},
    	{ KEV_ID_TEMPLATE_NAME, "Template Filters "},
    	{ KEV_ID_ENTITY_NAME, "Entity Name:"},
    	{ KEV_ID_CONFIG_EVENT_GROUP, "Event Group"},
   		{ KEV_ID_DATA_SOURCE_LABEL, "Data Source:"},
    	{ KEV_ID_ENTITY_GROUP_LABEL, "Entity Group:"},
    	{ KEV_ID_INVALID_SERVICE, "The service ID is not defined. Please, enter a valid service ID! Or click cancel and choose a non service Template."},
    	{ KEV_ID_INVALID_SERVICE_TITLE, "Invalid Service ID"},
    	{ KEV_ID_SERVICE_ID_TITLE, "Select the Service - Configure"},
    	{ KEV_ID_SERVICE_ID, "Service ID"},
		{ KEV_ID_ERROR_FETCH_DS_ID, "Unable to retrieve data source or entities."},
		{ KEV_ID_ERROR_FETCH_DS_TITLE_ID, "Error retrieving data source"},
 		{ KEV_ID_SERVICE_ROOT_NODE_ID, "Services" },
    	{ KEV_ID_SERVICE_INNER_NAME_ID, "Select the service to use" },
    	{ KEV_ID_MAX_LOGONS_FAILED,"You have exceeded the maximum number of login attempts.\nLogin failed. " },
        { KEV_ID_MAX_LOGONS_FAILED_TITLE,"Logon Failure" },
        { KEV_ID_USE_TEP_CREDENTIALS,"Use Tivoli Enterprise Portal credentials" },
    	{ "LAST_LINE", "LAST_LINE" }
    };

}
