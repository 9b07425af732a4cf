/*
 * Shows a single entity-selection view. The constructor adds the panel from createEntitiesPanel in
 * the centre, packs the window, warns with an error message box when no entity groups were
 * returned, then recentres over the frame. getEventFilter copies the chosen data source, group and
 * entity name into a new AELFilterStruct.
 */
package candle.kev.adapters;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.velvedex.wave.applets.ael.AELFilterStruct;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AELConfigDialog_1_3 extends AELConfigDialog {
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
     * unit bindings
     */
    static {
        unit = new Unit("AELConfigDialog_1_3", "candle.kev.adapters",
                "$Revision: 1.0 $");
    }

    /**
     * constructor
     * 
     * @param teva
     */
    public AELConfigDialog_1_3(AELEventViewerAdapter teva) {
        super(teva);
        Function function = null;
        function = unit.entry(entryOf.Public, "AELConfigDialog_1_3");
        // createEntitiesPanel fills entityGroupList, so it must run before the emptiness check
        // below.
        JPanel entitiesPanel = createEntitiesPanel();
        getClientPane().add(entitiesPanel, BorderLayout.CENTER);
        // Packing before recentring lets getCenterDisplayLocation use the final size.
        getWindow().pack();
        // The dialog is still built when the map is empty. The message box only tells the user.
        if (entityGroupList.isEmpty()) {
            JOptionPane.showMessageDialog(null, resBundle.getString("KEV_ID_ERROR_FETCH_DS_ID"), resBundle.getString("KEV_ID_ERROR_FETCH_DS_TITLE_ID"), JOptionPane.ERROR_MESSAGE);
        }
        setSuitableLocation(getCenterDisplayLocation(), teva_.getCandleFrame());
        function.exit();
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
        String datasource = getDesiredDatasource();
        String group = (String) entityGroup_.getSelectedItem();
        String entityName = (String) entityNames_.getSelectedValue();

        filter.setDatasource(datasource);
        filter.setEntityGroup(group);
        filter.setEntityName(entityName);
        // Resources from the adapter are added only when the checkbox is ticked. Otherwise the
        // filter leaves them unset.
        if (filterByItm.isSelected()) {
            filter.setItmResources(teva_.getCandleValues());
        }
        function.exit();
        return filter;
    }
}
