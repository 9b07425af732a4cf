/*
 * Builds a modal configuration dialog with two tabs. The first is a table of template names and
 * descriptions taken from a map. The second is a single-selection entity list plus two combo boxes
 * holding fixed items. The selection listener keeps an entity selected once one has been chosen.
 * On OK, configured_ is set and the dialog closes, after which callers read isConfigured and
 * getEntityName.
 */
package candle.kev.adapters;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.kev.resources.KevBundle;
import candle.kev.resources.KevIds;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class FilterPanel_2_0 extends DialogAdapter implements ActionListener,
   ListSelectionListener, KevIds
{
   private static final String IBMCopyright = "\nLicensed Materials - Property of Example Corp\n"
      + "5724-C04\n"
      + "Copyright Example Corp. 2005, 2006 All Rights Reserved\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with\n"
      + "Example Corp.\n";

   private AELEventViewerAdapter teva_ = null;
   /**
    * Set only by editOK, so Cancel leaves it false.
    */
   private boolean configured_ = false;
   private JComboBox dataSource_ = null;
   private JComboBox entityGroup_ = null;
   private JList entityNames_ = null;

   private JTabbedPane tabbedPane = new JTabbedPane();

   private static Unit unit = null;
   private static Bundle resBundle = KevBundle.getBundle();

   static
   {
      unit = new Unit("FilterPanel_2_0", "candle.kev.adapters",
         "$Revision: 1.0 $");
   }

   /**
    * Static, so each new dialog replaces this table reference for every instance.
    */
   private static JTable templatesTable = null;

   public FilterPanel_2_0(AELEventViewerAdapter teva, HashMap templateList, String[] entityList)
   {
      super(teva.getCandleFrame(), true, 11, false);
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "FilterPanel_2_0");
      teva_ = teva;

      Dimension screen = dialog.getToolkit().getScreenSize();
      Point point = new Point((screen.width - getWindow().getSize().width) / 2,
         (screen.height - getWindow().getSize().height) / 2);

      setTitle(resBundle.getString("KEV_ID_CONFIG_DIALOG_TITLE"));
      setResizable(false);
      setSuitableLocation(point, teva.getCandleFrame());

      // These tab titles are literal strings, while the panels' labels come from the resource
      // bundle.
      tabbedPane.addTab("Templates", createTemplatePanel(templateList));
      tabbedPane.addTab("Entities", createEntitiesPanel(entityList));

      getClientPane().add(tabbedPane, BorderLayout.CENTER);
      getWindow().pack();

      traceFunction.exit();
   }

   //creates the GUI to display templates available to the user
   private JPanel createTemplatePanel(HashMap templateList)
   {
      final JPanel configPanel = new JPanel(new GridBagLayout());
      final Insets insets = new Insets(5, 5, 5, 5);

      configPanel.setBorder(new CompoundBorder(new EtchedBorder(),
            new EmptyBorder(10, 10, 10, 10)));

      DefaultTableModel templateDataModel = createTemplateDataModel(templateList); 
      templatesTable = new JTable(templateDataModel);
      templatesTable.setShowHorizontalLines(true);
      // Auto-resize is off and the scroll pane below never shows a horizontal bar, so columns
      // wider than the viewport cannot be scrolled into view.
      templatesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      templatesTable.clearSelection();
      // Column reordering is disabled, so the name column always stays first.
      templatesTable.getTableHeader().setReorderingAllowed(false);
      new JScrollPane(templatesTable);

      //add the table here
      GridBagHelper.addComponent(configPanel, new JLabel(resBundle
         .getString("KEV_ID_TEMPLATE_NAME")), 0, 0, 1, 1, 0.0, 0.0, insets,
         GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);

      GridBagHelper.addComponent(configPanel, new JScrollPane(templatesTable,
         ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), 2, 0, 1, 1, 1.0,
         1.0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);

      return configPanel;
   }

   private JPanel createEntitiesPanel(String[] entityList)
   {
      final JPanel configPanel = new JPanel(new GridBagLayout());
      final Insets insets = new Insets(5, 5, 5, 5);

      configPanel.setBorder(new CompoundBorder(new EtchedBorder(),
            new EmptyBorder(10, 10, 10, 10)));

      dataSource_ = new JComboBox();
      dataSource_.addItem("DataSource1");
      dataSource_.addItem("DataSource2");

      entityGroup_ = new JComboBox();
      entityGroup_.addItem("entityGroup1");
      entityGroup_.addItem("entityGroup2");

      entityNames_ = new JList();
      entityNames_.setVisibleRowCount(8);
      // Single selection means getEntityName returns at most one value.
      entityNames_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // The dialog itself listens, so valueChanged runs on every selection change. cleanup removes
      // this listener.
      entityNames_.addListSelectionListener(this);

      setEntityNames(entityList);

      GridBagHelper.addComponent(
         configPanel,
         new JLabel(resBundle.getString("KEV_ID_DATA_SOURCE_LABEL")),
         0, 0, 3, 1, 0.0, 0.0, insets, GridBagConstraints.HORIZONTAL,
         GridBagConstraints.WEST);

      GridBagHelper.addComponent(configPanel, dataSource_, 2, 0, 3, 1, 0.0,
         0.0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);

      GridBagHelper.addComponent(
         configPanel,
         new JLabel(resBundle.getString("KEV_ID_ENTITY_GROUP_LABEL")),
         0, 1, 1, 1, 1.0, 0.0, insets, GridBagConstraints.HORIZONTAL,
         GridBagConstraints.WEST);
      GridBagHelper.addComponent(configPanel, entityGroup_, 2, 1, 1, 1, 1.0,
         0.0, insets, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);

      GridBagHelper.addComponent(configPanel, new JLabel(resBundle
         .getString("KEV_ID_ENTITY_NAME")), 0, 2, 1, 1, 0.0, 0.0, insets,
         GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);

      GridBagHelper.addComponent(
         configPanel,
         new JScrollPane(entityNames_,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), 2, 2, 1, 1,
         1.0, 1.0, insets, GridBagConstraints.HORIZONTAL,
         GridBagConstraints.WEST);

      return configPanel;
   }

   //The table contains template name + template description
   //as separate columns
   private DefaultTableModel createTemplateDataModel(HashMap templatesList)
   {
      final DefaultTableModel dataModel = new DefaultTableModel();
      dataModel.addColumn("name");
      dataModel.addColumn("description");
      
      // Rows follow the HashMap's key iteration order, which is unspecified, so the table order
      // can differ from the order in which the map was filled. Keys and values are treated as
      // Strings: a non-String key makes toArray fail, and a non-String value fails the cast below.
      Set keys = templatesList.keySet();
      String[] templates = new String[keys.size()];
      templates = (String[]) keys.toArray(templates);
      for (int i = 0; i < templates.length; i++)
      {
         String templateName = templates[i];
         String description = (String) templatesList.get(templateName);
         dataModel.addRow(new Object[]{templateName, description});
      }
      return dataModel;
   }

   /**
    * Display the dialog box.
    */
   public void renderComponent()
   {
      // createEntitiesPanel assigns entityNames_ during construction, so this normally renders.
      // The close path applies only if that field was never set.
      if (entityNames_ != null)
      {
         super.renderComponent();
      }
      else
      {
         close();
      }
   }

   public Component getInitialFocusComponent()
   {
      return entityNames_;
   }

   /**
    * Selects the first entity name.
    */
   public void actionPerformed(ActionEvent e)
   {
      // setSelectedIndex ignores an index past the end of the list, so on an empty list this
      // selects nothing.
      entityNames_.setSelectedIndex(0);
      entityNames_.invalidate();
   }

   public void valueChanged(ListSelectionEvent e)
   {
      // When a change leaves nothing selected, this re-selects the first index of the changed
      // range. For example, deselecting item 2 fires a range starting at 2, and item 2 is selected
      // again. Changes that leave a selection in place are ignored.
      if (entityNames_.isSelectionEmpty())
      {
         entityNames_.setSelectedIndex(e.getFirstIndex());
      }
   }

   public void cleanup()
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "cleanup()");

      // Removes the listener added in createEntitiesPanel before the superclass cleanup runs.
      entityNames_.removeListSelectionListener(this);
      teva_ = null;
      super.cleanup();
      traceFunction.exit();
   }

   public void editOK(EditEvent e)
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "editOK(EditEvent)");

      configured_ = true;
      close();
      traceFunction.exit();
   }

   public void editCancel(EditEvent e)
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "editCancel(EditEvent)");

      close();
      traceFunction.exit();
   }

   public void editHelp(EditEvent e)
   {
      Function traceFunction = null;
      traceFunction = unit.entry(entryOf.Public, "editHelp(EditEvent)");

      // Only traces entry and exit, and no help topic is loaded here.
      traceFunction.exit();
   }

   /**
    * Returns information whether use configured data and pressed ok button
    * or did nothing and closed window.
    * 
    * @return true if window was closed with ok otherwise false
    */
   public boolean isConfigured()
   {
      return configured_;
   }

   public String getEntityName()
   {
      // Returns null when nothing is selected. The cast holds because setEntityNames fills the
      // list from a String array.
      return (String) entityNames_.getSelectedValue();
   }

   private void setEntityNames(String[] entityList)
   {
      entityNames_.setListData(entityList);
   }
}
