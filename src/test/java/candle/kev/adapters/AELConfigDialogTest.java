/*
 * Starts a test server, signs in through AELEventViewerAdapter and builds the 2.0 configuration
 * dialog from it. The test then checks the template, data source and entity lists the dialog fills
 * from the server. It also checks the filter built from a chosen template and, after switching
 * tabs, from a data source and entity. Without a display it is skipped.
 */
package candle.kev.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

import com.velvedex.wave.applets.ael.AELFilterStruct;

/** The configuration dialog of a view signed in to a 2.0 server (TepServer); needs a display (Xvfb). */
public class AELConfigDialogTest
{
    @Test
    public void listsTheServersChoicesAndKeepsTheOneChosen() throws Exception
    {
        // assumeFalse marks the test skipped, not failed, when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        TepServer server = new TepServer(true);
        try {
            // The login details must be set before adapter.login(), which reads them; 0 is the
            // expected success code.
            AELLoginManager.setLoginInfo("127.0.0.1", "ann", "secret", server.port());
            AELEventViewerAdapter adapter = new AELEventViewerAdapter();
            assertEquals(0, adapter.login());
            AELConfigDialog_2_0 dialog = new AELConfigDialog_2_0(adapter);
            JTabbedPane tabs = (JTabbedPane) find(dialog.getClientPane(), JTabbedPane.class);
            JTable templates = (JTable) find(tabs, JTable.class);
            assertEquals("Critical", templates.getValueAt(0, 0));
            assertEquals(2, dialog.dataSource_.getItemCount());
            assertEquals("Network", dialog.entityGroup_.getSelectedItem());
            assertEquals(2, dialog.entityNames_.getModel().getSize());

            // With no template row selected, editOK leaves the dialog unconfigured.
            templates.clearSelection();
            dialog.editOK(null);
            assertFalse(dialog.isConfigured());
            templates.setRowSelectionInterval(0, 0);

            dialog.editOK(null);
            AELFilterStruct filter = dialog.getEventFilter();
            assertTrue(dialog.isConfigured());
            assertEquals("Severity = 5", filter.getTemplateSQL());
            assertEquals("/AELView", filter.getTemplateURL());
            assertNull(filter.getEntityName());

            // Once the second tab is selected, the filter comes from the data source and entity
            // choices and carries no template SQL.
            tabs.setSelectedIndex(1);
            dialog.dataSource_.setSelectedItem("BACKUP");
            dialog.entityNames_.setSelectedValue("Switches", false);
            filter = dialog.getEventFilter();
            assertEquals("BACKUP", filter.getDatasource());
            assertEquals("Network", filter.getEntityGroup());
            assertEquals("Switches", filter.getEntityName());
            assertNull(filter.getTemplateSQL());
            dialog.cleanup();
        }
        finally {
            // Stopped in finally so the server's port is freed even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Depth-first search that returns the first component of the type found before descending into
     * later siblings, or null when none matches.
     */
    private static Component find(Container in, Class type)
    {
        Component[] children = in.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                return children[i];
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
