/*
 * Builds a configuration dialog that offers a templates tab and, when entity groups exist, an
 * entities tab, and turns the user's choice into an AELFilterStruct. Templates are fetched from
 * the adapter once and cached in templatesList, which is shared by the table model, the selection
 * listener, getEventFilter and editOK. Selecting a template row enables filterByItm only for
 * templates that allow it. For a service template, editOK runs a services dialog and stores the
 * chosen id, which getEventFilter later copies into the filter. Both methods use tab index 0 to
 * choose between the template path and the entity path.
 */
package candle.kev.adapters;

import candle.fw.pres.EditEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.velvedex.wave.applets.ael.AELFilterStruct;
import com.velvedex.wave.applets.ael.AELTemplateStruct;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class AELConfigDialog_2_0 extends AELConfigDialog {

    private static final String IBMCopyright = "\n"
            + "Licensed Materials - Property of Example Corp\n"
            + "5724-C04\n"
            + "Copyright Example Corp. 2005, 2006 All Rights Reserved\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Corp.\n";

    /**
     * Map from template name to AELTemplateStruct; stays null until getTemplates first runs, then
     * the same map is reused.
     */
    private HashMap templatesList = null;

    private JTabbedPane tabbedPane = new JTabbedPane();

    private JTable templatesTable = null;

    /**
     * Service id chosen in the services dialog during editOK; null until a service template is
     * confirmed, and passed as the service name by getEventFilter.
     */
    private String serviceId = null;

    /**
     * unit info
     */
    private static Unit unit = null;

    /**
     * unit bindings
     */
    static {
        // Trace unit that every method's entry and exit calls are recorded against.
        unit = new Unit("AELConfigDialog_2_0", "candle.kev.adapters",
                "$Revision: 1.0 $");
    }

    /**
     * constructor
     * 
     * @param teva
     */
    public AELConfigDialog_2_0(AELEventViewerAdapter teva) {
        super(teva);
        Function function = null;
        function = unit.entry(entryOf.Public, "AELConfigDialog_2_0");
        // Keeps the adapter so getTemplates and editOK can reach it later.
        teva_ = teva;
        //create template panel
        tabbedPane.addTab(resBundle.getString("KEV_ID_TEMPLATES"),
                createTemplatePanel());
        JPanel entityPanel = createEntitiesPanel();
        // The entities tab is added only when groups exist, so the templates tab is always index
        // 0, which getEventFilter and editOK rely on.
        if (getEntityGroups().size() > 0) {
            tabbedPane.addTab(resBundle.getString("KEV_ID_ENTITIES"),
                    entityPanel);
        }
        getClientPane().add(tabbedPane, BorderLayout.CENTER);
        // Packing before positioning lets the centered location use the dialog's final size.
        getWindow().pack();
        setSuitableLocation(getCenterDisplayLocation(), teva_.getCandleFrame());
        function.exit();
    }

    /**
     * create template config view
     * 
     * @return
     */
    private JPanel createTemplatePanel() {
        Function function = null;
        function = unit.entry(entryOf.Public, "createTemplatePanel");
        //initialize variables
        JPanel configPanel = new JPanel(new BorderLayout());
        TitledBorder titleB = BorderFactory
                .createTitledBorder(BorderFactory.createEtchedBorder(
                        EtchedBorder.LOWERED), resBundle
                        .getString("KEV_ID_TEMPLATE_NAME"));
        titleB.setTitleJustification(TitledBorder.LEFT);
        DefaultTableModel templateDataModel = createTemplateDataModel();

        //template data table
        templatesTable = new JTable(templateDataModel) {
            /**
             * is cell editable
             * 
             * @param rowIndex
             * @param vColIndex
             * @return
             */
            public boolean isCellEditable(int rowIndex, int vColIndex) {
                // Cells are read-only; rows can only be selected.
                return false;
            }
        };
        templatesTable.setShowHorizontalLines(true);
        templatesTable.sizeColumnsToFit(4);
        templatesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //scroll pane around the template table
        JScrollPane templatesTablePanel = new JScrollPane(templatesTable);
        templatesTablePanel.setBorder(titleB);
        configPanel.add(templatesTablePanel, BorderLayout.CENTER);
        // Replaces the table's selection model with a single-selection model that has row 0
        // preselected.
        ListSelectionModel newModel = new DefaultListSelectionModel();
        newModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The selection is set before the listener is added, so no event fires for the preselected
        // row and filterByItm keeps its earlier state until the user changes the selection.
        newModel.setSelectionInterval(0, 0);
        newModel.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                int[] rows = templatesTable.getSelectedRows();
                String templateName = null;
                // Keeps the name in column 0 of the last selected row; under single selection this
                // is at most one row, and with none selected the name stays null and the lookup
                // finds no template.
                for (int i = 0; i < rows.length; i++) {
                    templateName = (String) templatesTable.getValueAt(rows[i],
                            0);
                }
                AELTemplateStruct templateStruct = (AELTemplateStruct) getTemplates()
                        .get(templateName);
                // Clears the check on every selection change; for example, picking a template
                // whose isFilterByItm is false leaves the box unchecked and disabled.
                filterByItm.setSelected(false);
                if (templateStruct != null && templateStruct.isFilterByItm()) {
                    filterByItm.setEnabled(true);
                } else {
                    filterByItm.setEnabled(false);
                }
            }
        });
        templatesTable.setSelectionModel(newModel);
        function.exit();
        return configPanel;
    }

    /**
     * create data model for table in template panel
     * 
     * @return
     */
    private DefaultTableModel createTemplateDataModel() {
        Function function = null;
        function = unit.entry(entryOf.Public, "createTemplateDataModel");
        DefaultTableModel dataModel = new DefaultTableModel();
        dataModel.addColumn("name");
        dataModel.addColumn("description");
        // Called for its side effect of loading templatesList, because the loop below reads the
        // field directly.
        getTemplates();
        Set keys = templatesList.keySet();
        String[] templateNames = new String[keys.size()];
        templateNames = (String[]) keys.toArray(templateNames);
        // Rows follow the HashMap's key order, so they are not sorted; the name goes in column 0,
        // where the selection code reads it.
        for (int i = 0; i < templateNames.length; i++) {
            String templateName = templateNames[i];
            AELTemplateStruct template = (AELTemplateStruct) templatesList
                    .get(templateName);
            String description = template.getDescription();
            dataModel.addRow(new Object[] { templateName, description });
        }
        function.exit();
        return dataModel;
    }

    /**
     * get templates
     * 
     * @return
     */
    private HashMap getTemplates() {
        Function function = null;
        function = unit.entry(entryOf.Public, "getTemplates");
        // Loads only on first use; if the adapter returns null, the next call tries again.
        if (templatesList == null) {
            templatesList = teva_.getTemplates();
        }
        function.exit();
        return templatesList;
    }

    /**
     * get event filter
     * 
     * @return AELFilterStruct
     */

    public AELFilterStruct getEventFilter() {
        Function function = null;
        function = unit.entry(entryOf.Public, "getEventFilter");
        //get details from the cofig dialog
        AELFilterStruct filter = new AELFilterStruct();
        // Index 0 is the templates tab, since it is always added first.
        int sel = tabbedPane.getSelectedIndex();
        if (sel == 0) {
            //templates
            int[] rows = templatesTable.getSelectedRows();
            String templateName = null;
            for (int i = 0; i < rows.length; i++) {
                templateName = (String) templatesTable.getValueAt(rows[i], 0);
            }
            AELTemplateStruct templateStruct = (AELTemplateStruct) getTemplates()
                    .get(templateName);
            // Copies the selected template's SQL, view and URL; serviceId is null unless editOK
            // confirmed a service template.
            filter.setTemplateSQL(templateStruct.getTemplateSQL());
            filter.setTemplateView(templateStruct.getView());
            filter.setTemplateURL(templateStruct.getURL());
            filter.setServiceName(serviceId);

        } else {
            //entities
            String datasource = getDesiredDatasource();
            String group = (String) entityGroup_.getSelectedItem();
            String entityName = (String) entityNames_.getSelectedValue();

            filter.setDatasource(datasource);
            filter.setEntityGroup(group);
            filter.setEntityName(entityName);
        }
        // ITM resources are added only when the box is checked; on the templates tab it can be
        // checked only after the listener has enabled it.
        if (filterByItm.isSelected()) {
            filter.setItmResources(teva_.getCandleValues());
        }
        function.exit();
        return filter;
    }

    /**
     * Confirm handler: marks the dialog configured and closes it, except on the early returns
     * below.
     */
    public void editOK(EditEvent e) {
        Function function = null;
        function = unit.entry(entryOf.Public, "editOK(EditEvent)");
        // get selected index
        int sel = tabbedPane.getSelectedIndex();
        if (sel == 0) {
            int[] rows = templatesTable.getSelectedRows();
            String templateName = null;
            for (int i = 0; i < rows.length; i++) {
                templateName = (String) templatesTable.getValueAt(rows[i], 0);
            }
            AELTemplateStruct templateStruct = (AELTemplateStruct) getTemplates()
                    .get(templateName);
            // With no template row selected there is nothing to configure, so the dialog stays
            // open.
            if (templateStruct == null) {
                return;
            }
            /*
             * if template is a service template, mark the service
             */
            if (templateStruct.isService()) {
                try {
                    setBusyCursor();
                    AELServicesDialog servicesDialog = new AELServicesDialog(
                            teva_);
                    servicesDialog.run();
                    // An empty service id returns without setting configured_ or closing, so the
                    // dialog stays open; the finally block still restores the cursor.
                    if (!(servicesDialog.getServiceId().length() > 0)) {
                        return;
                    }
                    serviceId = servicesDialog.getServiceId();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setNormalCursor();
                } finally {
                    setNormalCursor();
                }
            }
        }
        // Reached on the entities tab, for a non-service template, after a service is chosen, and
        // also after an exception from the services dialog, since the catch block does not return.
        configured_ = true;
        close();
        function.exit();
    }

    /**
     * Shows a wait cursor on dialog and makes it visible while the services dialog runs;
     * setNormalCursor reverses both steps.
     */
    private void setBusyCursor() {
        //set busy cursor
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setVisible(true);

    }

    private void setNormalCursor() {
        //set normal cursor
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        dialog.setVisible(false);

    }
}
