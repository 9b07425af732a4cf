/*
 * Builds the alert information view: a tabbed pane above a row of Previous, Next, Close and Help
 * buttons. The field table tab is always present, while the detail and journal tabs appear only
 * when the user preferences ask for them. Callers push data in through setFieldData, setDetailData
 * and setJournalData; each swaps a fresh data source into its table and flips that tab's card
 * between the data view and a no-data label. Every button press, including the journal button,
 * goes unchanged to the listeners registered with addActionListener, which tell the buttons apart
 * by action command. The inner transferer turns Ctrl-C on a table into tab-separated field titles
 * and converted values on the clipboard.
 */
package com.velvedex.wave.applets.ael.detail;

import com.klg.jclass.table.JCSelectAdapter;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TableDataModel;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.uicomponents.ClipboardTransferer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/*
 * This is the part of the application that displays the
 * status information of an alert.
 *
 */

public class InformationPanel extends JPanel implements ActionListener
{
    private WAVEDataParser parser = new WAVEDataParser ();

    /**
     * Holds one to three tabs depending on the preferences, so a tab's index is not fixed; the
     * copy code reads the title of whichever tab is selected.
     */
    private JTabbedPane _alertInfo;
    private JTextArea _alertColumnDetail;

    /**
     * Two-column table whose column 0 holds the field name and column 1 its value, as read by
     * getConvertedValue and doTranslation.
     */
    private JCTable _alertFieldList;
    /**
     * Null when the show-details preference is off, together with the detail panel, tab and model.
     */
    private JCTable _alertDetailsList;

    private JPanel _alertFields;
    private JPanel _alertDetails;
    private Panel _journal;

    /**
     * Null, like the journal tab and button, unless the show-journal preference is on.
     */
    private JournalPanel _journalView;

    private JPanel _fieldTab;
    private JPanel _detailTab;
    private JPanel _journalTab;

    private JButton _next;
    private JButton _previous;
    private JButton _addToJournal;

    /**
     * Replaced on every setFieldData call, so the selection listener and the copy code read the
     * field at the moment they run rather than keeping a reference.
     */
    private  TableDataModel _fieldsModel;
    private  TableDataModel _detailModel;
    private JournalListModel _journalModel;

    /**
     * Created in initComponents, which the constructor runs, so addActionListener works on any
     * constructed panel.
     */
    private  Vector _actionListeners;

    protected ConversionManager _conversionManager;
    protected Nova _viewColumns = null;
    protected String _dataSourceName = null;

    /**
     * Supplies the column titles used by doTranslation for both the detail text area and copied
     * text.
     */
    private RowConversionCellRenderer _translator = null;

    /*
     * Localisation Strings
     */
    public static String FIELD_TAB_STRING = 
            ResourceManager.getStringResource (
                "ael.uiresources", "information.fields.tab.label", "Fields");

    public static String DETAIL_TAB_STRING = 
            ResourceManager.getStringResource (
                "ael.uiresources", "information.detail.tab.label", "Detail");

    public static String JOURNAL_TAB_STRING = 
            ResourceManager.getStringResource (
                "ael.uiresources", "information.journal.tab.label", "Journal");

    public static String INFO_UNAVAILABLE_STRING = 
            ResourceManager.getStringResource (
                "ael.uiresources", "information.nodata.message", 
                "This section contains no data");

    public static String ADD_TO_JOURNAL_STRING =
            ResourceManager.getStringResource (
                "ael.uiresources", "information.addtojournal.label", 
                "Add to Journal...");

    public static String INFO_PREVIOUS_STRING = 
            ResourceManager.getStringResource (
                "ael.uiresources", "information.previous.button.label", 
                "<< Previous"); 
    /**
     * Each mnemonic falls back to the given character when the resource bundle has no entry.
     */
    public static char INFO_PREVIOUS_MNEMONIC = 
            ResourceManager.getCharResource (
                "ael.uiresources", "information.previous.button.mnemonic", 'p');
    public static String INFO_NEXT_STRING = 
            ResourceManager.getStringResource (
                "ael.uiresources", "information.next.button.label", "Next >>");
    public static char INFO_NEXT_MNEMONIC =
            ResourceManager.getCharResource (
                "ael.uiresources", "information.next.button.mnemonic", 'n');

    /*
     * End of localisation.
     */

    public InformationPanel(
        ConversionManager cm, Nova viewColumns, String dataSourceName)
    {
        // These three fields must be set before the renderer and initComponents run, since both
        // build renderers from them.
        _conversionManager = cm;
        _viewColumns = viewColumns;
        _dataSourceName = dataSourceName;

        _translator = new RowConversionCellRenderer (
            _conversionManager, _viewColumns, _dataSourceName);

        initComponents ();
    }


    /*
     * Initialising Alert Information Panel
     */
    private synchronized void initComponents ()
    {
        // Both preferences are read only here, so changing them later does not add or remove tabs
        // in an existing panel.
        boolean showDetails =
            PreferenceManager.getInstance ().getBooleanValue (
                "ael_user_properties_show_details");

        boolean showJournal =
            PreferenceManager.getInstance ().getBooleanValue (
                "ael_user_properties_show_journal");

        _actionListeners = new Vector ();

        this.setLayout (new BorderLayout (10, 10));

        JPanel nextPreviousPanel = new JPanel ();
        nextPreviousPanel.setLayout (new BoxLayout(nextPreviousPanel, 
                    BoxLayout.X_AXIS));

        // One forwarder is shared by Previous, Next, Close and Help; listeners tell the presses
        // apart by the action command set on each button.
        ActionListener al = new ActionListener()
        {
            public void actionPerformed (ActionEvent ae)
            {
                fireActionPerformed (ae);
            }
        };

        _previous = new JButton ();
        _previous.setText (INFO_PREVIOUS_STRING);
        _previous.setMnemonic (INFO_PREVIOUS_MNEMONIC);
        _previous.setActionCommand ("previous");
        _previous.addActionListener( al );
        // Both navigation buttons start disabled and are turned on only through setPreviousEnabled
        // and setNextEnabled.
        _previous.setEnabled (false);

        nextPreviousPanel.add (_previous);

        _next = new JButton ();
        _next.setText (INFO_NEXT_STRING);
        _next.setMnemonic (INFO_NEXT_MNEMONIC);
        _next.setActionCommand ("next");
        _next.setEnabled (false);
        _next.addActionListener( al );

        nextPreviousPanel.add (_next);

        JPanel closeHelpPanel = new JPanel ();
        closeHelpPanel.setLayout (new BoxLayout(closeHelpPanel, 
                    BoxLayout.X_AXIS));

        JButton close = new JButton ();
        close.setActionCommand ("close");
        close.setText (Resources.CLOSE_STRING);
        closeHelpPanel.add (close);
        close.addActionListener( al );

        JButton help = new JButton();
        help.setText( Resources.HELP_STRING );
        help.setActionCommand( "help" );
        help.addActionListener( al );
        closeHelpPanel.add( help );

        // The last argument makes the key stroke fire on release of F1, and the focused-window
        // condition lets F1 trigger help from anywhere in the window, not just when the Help
        // button has focus.
        KeyStroke ks = KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0, true );
        help.registerKeyboardAction( al, "help", ks, JComponent.WHEN_IN_FOCUSED_WINDOW );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout (new BorderLayout (10, 5));

        buttonPanel.add (nextPreviousPanel, BorderLayout.WEST);
        buttonPanel.add (closeHelpPanel, BorderLayout.EAST);

        buttonPanel.setBorder (new EmptyBorder(new Insets (10, 10, 10, 10)));

        this.add (buttonPanel, BorderLayout.SOUTH);


        /*
         * Set up tabbed pane
         */
        _alertInfo = new JTabbedPane();

        /*
         * Tab 1 Set up the table of field data.
         *
         * Use a panel containing a table and a boxed text area
         * for the name of the cell on focus.
         */

        _alertFields = new JPanel ();
        _alertFields.setLayout (new BorderLayout (10, 10));

        _alertFields.setBorder (
                BorderFactory.createCompoundBorder(
                    new EmptyBorder(new Insets (10, 10, 10, 10)),    
                    BorderFactory.createLoweredBevelBorder()));

        _alertFieldList = new FlexiTable ();

        _alertFieldList.setRowLabelDisplay( false );
        _alertFieldList.setHorizSBAttachment (1);
        _alertFieldList.setHorizSBPosition (1);
        _alertFieldList.setVertSBAttachment (1);
        _alertFieldList.setTraverseCycle( false );

        _alertFieldList.setVisibleRows( 10 );

        _alertFieldList.addSelectListener (new JCSelectAdapter ()
        {
            public void select (JCSelectEvent event)
            {
                // Only events with action code 0 update the text area; all others leave it as it
                // was.
                if (event.getAction () == 0)
                {
                    int row = event.getStartRow ();

                    String text;
                    try
                    {
                        // The text joins the translated title of the row's column-0 name, " : ",
                        // and the converted value, so a row titled Severity whose value converts
                        // to Major shows as "Severity : Major".
                        text = new StringBuffer()
                            .append (doTranslation (
                                row, (NovaJCDataSource)_fieldsModel))
                            .append (" : ")
                            .append (getConvertedValue (
                                row, 0, (NovaJCDataSource)_fieldsModel))
                            .toString ();
                    }
                    catch (Exception e)
                    {
                        // Any failure while building the text blanks the text area instead of
                        // leaving the previous row's text in place.
                        text = "";
                    }

                    _alertColumnDetail.setText (text.trim ());
                }
            }
        });

        // An empty source gives the table a model before the first setFieldData call supplies real
        // data.
        _fieldsModel = new NovaJCDataSource ();

        _alertFieldList.setDataSource (_fieldsModel);

        try
        {
            // One renderer instance serves all three value classes; if Class.forName throws, the
            // calls after it are skipped and only warning W0017 is logged.
            RowConversionCellRenderer renderer =
                new RowConversionCellRenderer (
                    _conversionManager, _viewColumns, _dataSourceName);

            _alertFieldList.setCellRenderer (
                Class.forName ("java.lang.String"), renderer);

            _alertFieldList.setCellRenderer (
                Class.forName ("java.lang.Long"), renderer);

            _alertFieldList.setCellRenderer (
                Class.forName ("java.lang.Integer"), renderer);
        }
        catch (Exception e)
        {
            WarningMessages.println ("W0017", WarningMessages.W0017);
        }

        // Three visible rows that wrap at word boundaries; the area is read-only because it only
        // echoes the selected row.
        _alertColumnDetail = new JTextArea ();
        _alertColumnDetail.setRows (3);
        _alertColumnDetail.setLineWrap (true);
        _alertColumnDetail.setWrapStyleWord (true);
        _alertColumnDetail.setEditable (false);

        // Keyboard copy support if security manager not active
        _alertFieldList.addKeyListener(new InfoPanelTransferer());

        _alertFields.add (_alertFieldList, BorderLayout.CENTER);
        _alertFields.add (new JScrollPane(_alertColumnDetail), 
                BorderLayout.SOUTH);

        JLabel detailUnavailable = new JLabel (INFO_UNAVAILABLE_STRING);
        detailUnavailable.setHorizontalAlignment (JLabel.CENTER);
        detailUnavailable.setVerticalAlignment (JLabel.CENTER);

        // Card order matters: "data" is added first and "nodata" last, so CardLayout.first shows
        // the table and CardLayout.last shows the label in setFieldData.
        _fieldTab = new JPanel (new CardLayout ());
        _fieldTab.add ("data", _alertFields);
        // The detailUnavailable label belongs to _fieldTab only; a Swing component can have only
        // one parent, so _detailTab and _journalTab get their own labels.
        _fieldTab.add ("nodata", detailUnavailable);

        // The tab shows the _fieldTab card panel, so the "data"/"nodata" cards flipped in
        // setFieldData change what is visible here.
        _alertInfo.addTab (FIELD_TAB_STRING, _fieldTab);

        /*
         * Tab 2 Set up the table of detail data.
         */

        if (showDetails)
        {
            _alertDetails = new JPanel ();

            // Unlike the field table, this table gets a String renderer only and no selection
            // listener, so selecting a row here does not fill any text area.
            _alertDetailsList = new FlexiTable ();

            _alertDetailsList.setRowLabelDisplay( false );

            try
            {
                _alertDetailsList.setCellRenderer (
                    Class.forName("java.lang.String" ), 
                    new RowConversionCellRenderer(
                        _conversionManager, _viewColumns, _dataSourceName));
            }
            catch (Exception e)
            {
                WarningMessages.println("W0017", WarningMessages.W0017);
            }

            // Starts empty until setDetailData supplies rows.
            _detailModel = new NovaJCDataSource ();

            _alertDetailsList.setDataSource (_detailModel);

            _alertDetails.setLayout (new BorderLayout ());

            _alertDetails.setBorder (
                BorderFactory.createCompoundBorder(
                        new EmptyBorder(new Insets (10, 10, 10, 10)),    
                        BorderFactory.createLoweredBevelBorder()));

            // Keyboard copy support if security manager not active
            _alertDetailsList.addKeyListener(new InfoPanelTransferer());


            _alertDetails.add (_alertDetailsList, 
                               BorderLayout.CENTER);

            // Same card order as the field tab, which setDetailData relies on.
            _detailTab = new JPanel (new CardLayout ());
            _detailTab.add ("data", _alertDetails);
            _detailTab.add ("nodata", new JLabel (INFO_UNAVAILABLE_STRING, JLabel.CENTER));

            // As with the field tab, the tab holds the _detailTab card panel, so switching
            // its cards changes what this tab displays.
            _alertInfo.addTab (DETAIL_TAB_STRING, _detailTab);
        }

        /*
         * Tab 3 Set up journal table.
         */

        if (showJournal)
        {
            // An empty journal model backs the view until setJournalData replaces it.
            _journalModel = new JournalListModel ();

            _journal = new Panel (new BorderLayout ());

            _journalView = new JournalPanel (_journalModel);

            JPanel addJournalPanel = new JPanel();
            ((FlowLayout)addJournalPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
            _addToJournal = new JButton (ADD_TO_JOURNAL_STRING);
            addJournalPanel.add(_addToJournal);
            _addToJournal.setActionCommand("journal");
            // This button reports to the panel itself, whose actionPerformed re-fires the event
            // with command "journal" to the registered listeners.
            _addToJournal.addActionListener (this);

            _journal.add (addJournalPanel, BorderLayout.SOUTH);
            _journal.add (_journalView, BorderLayout.CENTER);

            _journalTab = new JPanel (new CardLayout ());
            _journalTab.add ("data", _journal);
            _journalTab.add ("nodata", new JLabel (INFO_UNAVAILABLE_STRING, JLabel.CENTER));

            // The tab holds the _journalTab card panel, so the card switch in
            // setJournalData reaches what is shown here.
            _alertInfo.addTab (JOURNAL_TAB_STRING, _journalTab);
        }

        this.add (_alertInfo, BorderLayout.CENTER);
    }

    public void setNextEnabled (boolean state)
    {
        _next.setEnabled (state);
    }

    public void setPreviousEnabled (boolean state)
    {
        _previous.setEnabled (state);
    }


    /*
     * Pass alert information into the internal data model
     */
    public void setFieldData (Nova n)
    {
        // A non-null n must hold the column descriptions as child 0 and the rows as child 1; a
        // null n only switches to the no-data card and keeps the old model.
        if (n != null)
        {
            ((CardLayout)_fieldTab.getLayout ()).first (_fieldTab); 

            Nova columns = n.getNovaAt (0);
            Nova rows = n.getNovaAt (1);

            // A new data source is built each time rather than updating the old one, and it must
            // also be set on the table, or the table keeps showing the previous alert.
            _fieldsModel = new NovaJCDataSource (columns, rows);

            _alertFieldList.setDataSource (_fieldsModel);
        }
        else
        {
            ((CardLayout)_fieldTab.getLayout ()).last (_fieldTab);
        }
    }

    public void setDetailData (Nova n)
    {
        // The detail tab only exists when details are shown
        if (n != null && _detailTab != null)
        {
            ((CardLayout)_detailTab.getLayout ()).first (_detailTab); 

            // Child 0 of n supplies the columns and child 1 the rows, matching setFieldData.
            _detailModel = new NovaJCDataSource (n.getNovaAt(0), n.getNovaAt(1));

            _alertDetailsList.setDataSource (_detailModel);
        }
        else if (_detailTab != null)
        {
            ((CardLayout)_detailTab.getLayout ()).last (_detailTab);
        }
    }

    public void setJournalData (Nova infoItem, String serial)
    {
        // When the journal tab was never built, the call does nothing whatever infoItem holds.
        if (infoItem != null && _journalTab != null)
        {
            ((CardLayout)_journalTab.getLayout ()).first (_journalTab); 

            Nova columns = infoItem.getNovaAt (0);
            Nova rows = infoItem.getNovaAt (1);

            _journalModel = new JournalListModel (columns, rows);

            // The view is handed the new model directly, because the panel keeps only the
            // reference it was built with.
            _journalView.setModel (_journalModel);
        }
        else if (_journalTab != null)
        {
            ((CardLayout)_journalTab.getLayout ()).last (_journalTab);
        }
    }

    /*
     * Re-publish events from the add-to-journal button
     */
    public void actionPerformed(ActionEvent ae) {
        // Forwards the journal button's event so owners need only one listener for every button in
        // this panel.
        fireActionPerformed (ae);
    }

    /*
     * Event propagation 
     */
    public void addActionListener (ActionListener listener)
    {
        // Duplicates are not filtered, so a listener added twice is called twice per event.
        _actionListeners.add (listener);
    }

    protected void fireActionPerformed (ActionEvent event)
    {
        // Listeners run in the order they were added; one that throws stops the ones after it.
        Iterator iterator = _actionListeners.iterator ();

        while (iterator.hasNext ())
        {
            ActionListener listener = (ActionListener)iterator.next ();
            listener.actionPerformed (event);
        }
    }
    
    /**
     * Always reads the name from column 0 and the raw value from column 1 of the given row; the
     * column argument is only passed on to the conversion manager. A non-null conversion replaces
     * the raw value, otherwise the raw value is returned.
     */
    protected Object getConvertedValue (int row, int column, NovaJCDataSource ds)
    {
        String colname = (String)ds.getTableDataItem (row, 0);
        Object object = ds.getTableDataItem (row, 1);

        Object conversion =
            _conversionManager.maybeGetConversion (
                    ds, row, column, colname, object, false, _dataSourceName);

        if (conversion != null)
        {
            // We have a supplied conversion.
            object = conversion;
        }

        return object;
    }

    /**
     * Looks up the display title for the row's column-0 name through the shared renderer.
     */
    private String doTranslation (int row, NovaJCDataSource source)
    {
        String columnName = (String)source.getTableDataItem (row, 0);

        return _translator.getColumnTitle (columnName);
    }

    /** Inner class to implement copying of custom selections */
    private class InfoPanelTransferer extends ClipboardTransferer
    {
        /**
         * Set by setSource at the start of each copy, so it always matches the table that received
         * the key press.
         */
        NovaJCDataSource _source = null;

        RowConversionCellRenderer _translator =
            new RowConversionCellRenderer (
                _conversionManager, _viewColumns, _dataSourceName);

        private static final String FIELD = "field";
        private static final String VALUE = "value";
        private static final String INFORMATION_WINDOW = "Information Window";

        /**
         * For two selected rows the result is the window title, " - ", the tab title, a blank
         * line, then one "title<TAB>value" line per row; no selected rows gives an empty string
         * and nothing is copied.
         */
        private String getSelectedRowText(Nova selectedRows)
                                        throws NoSuchItemException
        {
            if (selectedRows.getNovaCount() == 0)
            {
                return "";
            }

            StringBuffer copyBuffer = new StringBuffer();

            // get the title for the information panel.
            copyBuffer.append(new StringBuffer()
                                .append(getWindowTitle())
                                .append(" - ")
                                .append(getTabbedPaneTitle())
                                .toString());

            copyBuffer.append("\n");
            copyBuffer.append("\n");

            // add all the selected rows
            for (Enumeration rowEnum=selectedRows.getNova();rowEnum.hasMoreElements();)
            {
                Nova rowNova = (Nova)rowEnum.nextElement();

                // get the row number from the Nova created by the JCTable.
                int row = ((Integer)rowNova.getProperty("rowNumber")).intValue();

                // now we have the row number, we can get the two columns we want.
                String field = doTranslation(row, _source);
                Object value = getConvertedValue(row, 1, _source);

                // append the two values.
                copyBuffer.append(field);
                copyBuffer.append("\t");
                // A null converted value makes this call throw; keyPressed catches that and logs
                // E0106.
                copyBuffer.append(value.toString());
                copyBuffer.append("\n");
            }

            return copyBuffer.toString();
        }

        private void setSource(JCTable table)
        {
            // Tables are matched by identity; any table other than the field and detail tables is
            // taken to belong to the journal.
            if (table == _alertFieldList)
            {
                _source = (NovaJCDataSource)_fieldsModel;
            }
            else if (table == _alertDetailsList)
            {
                _source = (NovaJCDataSource)_detailModel;
            }
            // otherwise use the journal model
            else
            {
               _source = _journalModel;
            }
        }

        private String getTabbedPaneTitle()
        {
            int tabIndex = _alertInfo.getSelectedIndex();
            return _alertInfo.getTitleAt(tabIndex);
        }

        /**
         * Walks up the container chain from the panel and returns the first Frame's title, or null
         * when no Frame encloses it, in which case "null" is appended as the title text.
         */
        private String getWindowTitle()
        {
            String title = null;
            boolean keepTrying = true;
            Container parent = null;

            // get the parent
            while (keepTrying)
            {
                if (parent == null)
                {
                    parent = InformationPanel.this.getParent();
                }
                else
                {
                    parent = parent.getParent();
                }

                // keep going up the parent tree until we find a Frame.
                if (parent instanceof Frame)
                {
                    title = ((Frame)parent).getTitle();
                    keepTrying = false;
                }
                else if (parent == null)
                {
                    // reached the top without finding a Frame
                    keepTrying = false;
                }
            }

            return title;
        }

        public void keyPressed(KeyEvent event)
        {
            // check if the key pressed was Copy (Ctrl-C)
            if ((event.getModifiers() & event.CTRL_MASK) != 0)
            {
                if (event.getKeyCode() == KeyEvent.VK_C)
                {
                    try
                    {
                        // check we are allowed to actually do this.
                        if (!securityManagerIsActive())
                        {
                            JCTable table = (JCTable)event.getSource();

                            setSource(table);

                            // get the selected rows out of the source.
                            Nova selectedRows = getSelectedRows(table);

                            // get the text associated with the selection
                            String text = getSelectedRowText(selectedRows);

                            // An empty string means no rows were selected, so the clipboard is
                            // left as it was.
                            if (!"".equals(text))
                            {
                                copyToClipboard(text);
                            }
                        }
                        else
                        {
                            // When copying is blocked, message I0033 names the information window
                            // instead of copying.
                            Object[] args = { INFORMATION_WINDOW };
                            InfoMessages.println("I0033", InfoMessages.I0033, args);
                        }

                    }
                    // catch any exception so that none escapes the key handler
                    catch (Exception e)
                    {
                        // The window name and the exception text go into E0106, so no copy failure
                        // escapes the key handler.
                        Object[] args = { INFORMATION_WINDOW, e.toString() };
                        ErrorMessages.println("E0106", ErrorMessages.E0106, args);
                    }
                }
            }
        }
    }
}
