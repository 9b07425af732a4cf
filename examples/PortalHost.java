// Host example: stands for the portal (Jetspeed 1, the stand-in in stubs/org/apache/jetspeed) that
// shows the web console's portlets (007, com.velvedex.ncw.modules.actions.portlets). It does the
// portal's part and no more.

import java.io.File;
import java.util.Hashtable;

import org.apache.jetspeed.om.BaseSecurityReference;
import org.apache.jetspeed.om.profile.Entry;
import org.apache.jetspeed.om.profile.Profile;
import org.apache.jetspeed.portal.PortletConfig;
import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.jetspeed.services.Registry;
import org.apache.jetspeed.services.rundata.DefaultJetspeedRunData;
import org.apache.jetspeed.services.rundata.JetspeedRunData;
import org.apache.velocity.app.Velocity;

import com.velvedex.dash.charts.config.ChartBox;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.Utility;

/**
 * Builds the five portlets from their registry entries (init parameters), shows each in normal
 * mode, then its customize form, then posts the form with a new height and shows it again; the
 * user's profile is kept in a temporary file. Prints each page. The portlets list the entities, maps
 * and charts of the console's own application, so that starts first from the server's home tree.
 * Arguments: [template root [home]], by default src/main/webapp/WEB-INF/templates/vm and target/run
 * (the home that bin/start.sh lays out).
 */
public class PortalHost
{
    static final String ACTIONS = "com.velvedex.ncw.modules.actions.portlets.";

    static final String[][] REGISTRY = {
        { "ael", "AELAction", "ael_entity", "Routers", "ael_height", "300", "ael_width", "100%" },
        { "lel", "LELAction", "lel_entity", "Routers", "lel_height", "400", "lel_width", "100%" },
        { "map", "MapAction", "map_map", "Network", "map_height", "400", "map_width", "600" },
        { "table", "TableAction", "table_entity", "Routers", "table_map", "Network", "_security_ref", "user-view" },
        { "chart", "ChartAction", "chart_template", "PIE_Severity", "chart_description", "Events by severity",
          "chart_height", "300", "chart_width", "400" },
    };

    public static void main(String[] args) throws Exception
    {
        // the console's part, as its start does: the settings of the home tree, then the entities, maps and
        // charts, which list themselves for the portlets' customize forms
        String home = args.length > 1 ? args[1] : "target/run";
        System.setProperty("ncw.home", home); // its log folder
        Utility.loadSystemProperties(new File(home, "etc/webtop/server.init").getPath());
        EntityEngine.getInstance();
        MapBox.getInstance();
        ChartBox.getInstance();

        Velocity.setProperty("file.resource.loader.path",
            args.length > 0 ? args[0] : "src/main/webapp/WEB-INF/templates/vm");
        Velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
        Velocity.init();
        Registry.addEntry(Registry.SECURITY, "user-view");
        Registry.addEntry(Registry.SECURITY, "admin-view");

        File file = File.createTempFile("portal-profile", ".properties");
        file.deleteOnExit();
        Profile profile = new Profile(file);

        for (int i = 0; i < REGISTRY.length; i++)
        {
            String[] entry = REGISTRY[i];
            String name = entry[0];
            Hashtable params = new Hashtable();
            params.put("action", ACTIONS + entry[1]);
            params.put("template", "ncw-" + name);
            for (int p = 2; p < entry.length; p += 2)
                params.put(entry[p], entry[p + 1]);
            PortletConfig config = new PortletConfig(params);
            if (params.get("_security_ref") != null)
            {
                config.setSecurityRef(new BaseSecurityReference());
                config.getSecurityRef().setParent((String) params.get("_security_ref"));
            }
            VelocityPortlet portlet = new VelocityPortlet(name, config);
            profile.getDocument().addEntry(new Entry(name));

            System.out.println("== " + name + ": normal");
            System.out.println(portlet.getContent(DefaultJetspeedRunData.newRunData(new Hashtable(), profile)));

            System.out.println("== " + name + ": customize");
            JetspeedRunData data = DefaultJetspeedRunData.newRunData(new Hashtable(), profile);
            data.setCustomized(portlet);
            System.out.println(portlet.getContent(data));

            System.out.println("== " + name + ": update " + name + "_height=250");
            Hashtable form = new Hashtable();
            form.put("eventSubmit_doUpdate", "Update");
            form.put(name + "_height", "250");
            System.out.println(portlet.getContent(DefaultJetspeedRunData.newRunData(form, profile)));
        }
        profile.store();
        System.exit(0); // the data sources' threads
    }
}
