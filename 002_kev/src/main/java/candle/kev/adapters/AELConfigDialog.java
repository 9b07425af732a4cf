/*
 * Builds the shared modal configuration dialog for the event viewer, with all of its data read
 * through the AELEventViewerAdapter passed to the constructor. The constructor centres the dialog,
 * sets its title and puts a filter checkbox in the bottom area. Subclasses then call
 * createEntitiesPanel, which fills a data-source combo box, an entity-group combo box and an
 * entity-name list, and keeps the group map in entityGroupList. Choosing a group refills the name
 * list from that map, and choosing a data source records it in desiredDatasource_. OK sets
 * configured_ before closing and Cancel only closes, so callers check isConfigured before asking
 * the subclass for getEventFilter.
 */
package candle.kev.adapters;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.kev.resources.KevBundle;
import candle.kev.resources.KevIds;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.velvedex.wave.applets.ael.AELEntityStruct;
import com.velvedex.wave.applets.ael.AELFilterStruct;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AELConfigDialog extends DialogAdapter implements
        ListSelectionListener, KevIds {
    private static final String IBMCopyright = "\n"
            + "Licensed Materials - Property of Example Corp\n"
            + "5724-C04\n"
            + "Copyright Example Corp. 2005, 2006 All Rights Reserved\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Corp.\n";

    /**
     * unit info
     */
    private static Unit unit = null;

    /**
     * configured?
     */
    protected boolean configured_ = false;

    /**
     * Maps each group name to an ArrayList of AELEntityStruct, as updateEntityList casts it; it
     * stays null until createEntitiesPanel runs, and the 1.3 subclass reads it after that call.
     */
    HashMap entityGroupList = null;

    protected AELEventViewerAdapter teva_ = null;

    protected JCheckBox filterByItm = null;

    protected JList entityNames_ = null;

    protected JComboBox dataSource_ = null;

    protected JComboBox entityGroup_ = null;

    /**
     * Holds the chosen data source name, which is set to the first entry by default; it stays null
     * when the adapter returns no data sources.
     */
    protected String desiredDatasource_ = null;

    protected static Bundle resBundle = null;

    /**
     * unit bindings
     */
    static {
        resBundle = KevBundle.getBundle();
        unit = new Unit("AELConfigDialog", "candle.kev.adapters",
                "$Revision: 1.0 $");
    }

    public AELConfigDialog(AELEventViewerAdapter teva) {
        super(teva.getCandleFrame(), true, 11, false);
        Function function = null;
        function = unit.entry(entryOf.Public, "AELConfigDialog");
        teva_ = teva;
        // Centres the dialog from its size at this point. For example, a 1280x1024 screen and a
        // 400x300 dialog give (880/2, 724/2) = (440, 362).
        Dimension screen = dialog.getToolkit().getScreenSize();
        final Dimension mySize = dialog.getSize();
        int xpos = (screen.width - mySize.width) / 2;
        int ypos = (screen.height - mySize.height) / 2;
        Point point = new Point(xpos, ypos);
        
        setTitle(resBundle.getString("KEV_ID_CONFIG_DIALOG_TITLE"));
        setSuitableLocation(point, teva.getCandleFrame());
        filterByItm = new JCheckBox(resBundle
                .getString("KEV_ID_CONFIG_FILTER_BY_IP_HOST"));
        JPanel itmPanel = new JPanel(new GridLayout(1, 0));
        itmPanel.add(filterByItm);

        TitledBorder titleFilterITM = BorderFactory
                .createTitledBorder(BorderFactory.createEtchedBorder(
                        EtchedBorder.LOWERED), resBundle
                        .getString("KEV_ID_CONFIG_FILTER_BY_ITM"));
        titleFilterITM.setTitleJustification(TitledBorder.LEFT);
        itmPanel.setBorder(titleFilterITM);
        // The checkbox goes in SOUTH, which leaves CENTER free for the panel each subclass adds
        // later.
        getClientPane().add(itmPanel, BorderLayout.SOUTH);
        // Each unit.entry is paired with function.exit on the normal return path, for tracing.
        function.exit();
    }

    /**
     * views used in the tabbed dialog
     * 
     * @return
     */
    protected JPanel createEntitiesPanel() {
        Function function = null;
        function = unit.entry(entryOf.Public, "createEntitiesPanel");
        //initialize variables
        JPanel configPanel = new JPanel();
        // Two rows of two cells hold the label and combo-box pairs, in the order they are added
        // below.
        GridLayout layout = new GridLayout(2, 2);
        configPanel.setLayout(layout);
        JPanel mainPanel = new JPanel(new BorderLayout());
        ArrayList datasources = getDatasources();
        entityGroupList = getEntityGroups();
        configPanel.setBorder(new CompoundBorder(new EtchedBorder(),
                new EmptyBorder(10, 10, 10, 10)));

        //datasource - start
        String[] dataSourceList = new String[datasources.size()];
        // Passing a presized array makes toArray return a String[]. A non-String element would
        // fail here with an ArrayStoreException.
        dataSourceList = (String[]) datasources.toArray(dataSourceList);
        dataSource_ = new JComboBox(dataSourceList);
        //if datasource is changed
        dataSource_.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    desiredDatasource_ = (String) dataSource_
                            .getSelectedItem();
                    System.out.println("Datasource changed, desired datasource = " + desiredDatasource_);
                }
            }
        });
        // A JComboBox built from an array already selects the first item, so setSelectedIndex(0)
        // fires no event here. For that reason desiredDatasource_ is set directly.
        if (dataSourceList.length > 0) {
            dataSource_.setSelectedIndex(0);
            desiredDatasource_ = (String) dataSource_
                    .getSelectedItem();
        }
        //datasource - end

        Set keys = entityGroupList.keySet();
        String[] entityGroupA = new String[keys.size()];
        entityGroupA = (String[]) keys.toArray(entityGroupA);

        //entity group - start
        entityGroup_ = new JComboBox(entityGroupA);
        // Each newly selected group replaces the name list with that group's entities.
        entityGroup_.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    String group = (String) entityGroup_.getSelectedItem();
                    updateEntityList(group);
                }
            }
        });
        //entity group - end
        //entity name - start
        entityNames_ = new JList();
        entityNames_.setVisibleRowCount(5);
        entityNames_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // This dialog is the list listener (see valueChanged). cleanup removes it again.
        entityNames_.addListSelectionListener(this);
        //entity name - end
        if (entityGroupA.length > 0) {
            entityGroup_.setSelectedIndex(0);
            updateEntityList(entityGroupA[0]);
        }
        JLabel dataSourceLabel = new JLabel(resBundle
                .getString("KEV_ID_DATA_SOURCE_LABEL"));
        JLabel entityGroupLabel = new JLabel(resBundle
                .getString("KEV_ID_ENTITY_GROUP_LABEL"));
        configPanel.add(dataSourceLabel);
        configPanel.add(dataSource_);
        configPanel.add(entityGroupLabel);
        configPanel.add(entityGroup_);
        TitledBorder titleB = BorderFactory
                .createTitledBorder(BorderFactory.createEtchedBorder(
                        EtchedBorder.LOWERED), resBundle
                        .getString("KEV_ID_ENTITY_NAME"));
        titleB.setTitleJustification(TitledBorder.LEFT);
        JPanel entityPanel = new JPanel(new GridLayout(1, 0));
        entityPanel.setBorder(titleB);
        entityPanel.add(new JScrollPane(entityNames_,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        mainPanel.add(configPanel, BorderLayout.NORTH);
        mainPanel.add(entityPanel, BorderLayout.CENTER);
        function.exit();
        return mainPanel;
    }

    /**
     * update entity list
     * 
     * @param group
     */
    private void updateEntityList(String group) {
        // Turns the group's AELEntityStruct list into a Vector of names, because JList.setListData
        // takes a Vector.
        ArrayList entities = (ArrayList) entityGroupList.get(group);
        Vector input = new Vector();
        for (int i = 0; i < entities.size(); i++) {
            AELEntityStruct struct = (AELEntityStruct) entities.get(i);
            input.add(struct.getName());
        }
        entityNames_.setListData(input);
        // Selects the first name so that getSelectedValue has a value. JList ignores an index past
        // the end, so an empty group leaves nothing selected.
        entityNames_.setSelectedIndex(0);
        entityNames_.invalidate();
    }

    /**
     * get all data sources
     * 
     * @return
     */
    protected ArrayList getDatasources() {
        return teva_.getDatasources();
    }

    /**
     * get entities
     * 
     * @return
     */
    protected ArrayList getEntities() {
        return teva_.getEntities();
    }

    /**
     * get entity groups
     * 
     * @return
     */
    protected HashMap getEntityGroups() {
        return teva_.getEntityGroups();
    }

    /**
     * render dialog
     */
    public void renderComponent() {
        // entityNames_ is null only when createEntitiesPanel never ran, and then the dialog closes
        // instead of being shown.
        if (entityNames_ != null)
            super.renderComponent();
        else
            close();
    }


    public Component getInitialFocusComponent() {
        // Keyboard focus starts on the filter checkbox.
        return filterByItm;
    }

    /**
     * if no entry is selected
     */
    public void valueChanged(ListSelectionEvent e) {
        // In single-selection mode this puts back a selection that was cleared, using the event's
        // first index. The name list therefore keeps a selected entry. The nested selection event
        // this causes finds the list non-empty and stops.
        if (entityNames_.isSelectionEmpty()) {
            entityNames_.setSelectedIndex(e.getFirstIndex());
        }
    }

    /**
     * clean up
     */
    public void cleanup() {
        Function function = null;
        function = unit.entry(entryOf.Public, "cleanup()");
        // The listener is detached before the base cleanup, while entityNames_ still refers to the
        // list.
        if (entityNames_ != null)
            entityNames_.removeListSelectionListener(this);
        super.cleanup();
        function.exit();
    }

    /**
     * dialog location
     * 
     * @return Point
     */
    public Point getCenterDisplayLocation() {
        // Same centring arithmetic as the constructor. Subclasses call it after pack, so it uses
        // the packed size.
        Dimension screen = dialog.getToolkit().getScreenSize();
        final Dimension mySize = dialog.getSize();
        int xpos = (screen.width - mySize.width) / 2;
        int ypos = (screen.height - mySize.height) / 2;
        Point point = new Point(xpos, ypos);
        return point;
    }

    /**
     * ok button event handler
     * 
     * @param e
     */
    public void editOK(EditEvent e) {
        Function function = null;
        function = unit.entry(entryOf.Public, "editOK(EditEvent)");
        // Set before close so that isConfigured reports OK once the modal dialog returns.
        configured_ = true;
        close();
        function.exit();
    }

    /**
     * cancel button event handler
     * 
     * @param e
     */
    public void editCancel(EditEvent e) {
        Function function = null;
        function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
        // Cancel leaves configured_ false, so callers can tell it apart from OK.
        close();
        function.exit();
    }

    /**
     * help button event handler
     * 
     * @param e
     */
    public void editHelp(EditEvent e) {
        Function function = null;
        function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
        // Opens the help topic for this dialog. The second argument is passed as null.
        HelpManager.loadTopic("kev.dialog.configure", null);
        function.exit();
    }

    /**
     * get desired datasource
     * 
     * @return String
     */
    public String getDesiredDatasource() {
        return desiredDatasource_;
    }

    /**
     * has use ok/cancelled?
     * 
     * @return boolean
     */
    public boolean isConfigured() {
        return configured_;
    }

    /**
     * get AELFilterStruct
     * 
     * @return
     */
    public abstract AELFilterStruct getEventFilter();
}
