/*
 * Provides a find dialog that scans one column of a ListTableEx for a value and selects the first
 * matching row. setColumns fills the column list, and choosing an entry enables Find and Next
 * through valueChanged and validateControls. actionPerformed dispatches every button and radio
 * button by its action command: Find restarts from the top, and Next continues from _rowCursor.
 * findNext walks the displayed rows, may convert each cell through the ConversionManager, and
 * tests it by the chosen mode. selectRow then highlights the hit and moves _rowCursor past it, so
 * repeated Next presses step through the matches.
 */
package com.velvedex.wave.applets.ael;

import com.klg.jclass.table.TableDataModel;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.help.HelpIDs;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.utils.HelpBroker;
import com.velvedex.wave.uicomponents.CenterParc;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FindWindow extends JFrame implements ActionListener, ListSelectionListener
{

    /**
     * Labels and mnemonics are read once, when the class loads, from the ael.uiresources bundle,
     * with the given text as fallback. The label strings also serve as action commands, so
     * actionPerformed compares against these same values.
     */
    protected static String TITLE = ResourceManager.getStringResource("ael.uiresources", "find.window.label", "Find");

    protected static String COLUMN = ResourceManager.getStringResource("ael.uiresources", "find.window.column.label", "Column");

    protected static String FIND = ResourceManager.getStringResource("ael.uiresources", "find.window.find.button.label", "Find");

    protected static char FIND_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "find.window.find.button.mnemonic", 'f');

    protected static String NEXT = ResourceManager.getStringResource("ael.uiresources", "find.window.next.button.label", "Next");

    protected static char NEXT_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "find.window.next.button.mnemonic", 'n');

    protected static String CLOSE = ResourceManager.getStringResource("ael.uiresources", "generic.close.button.label", "Close");

    protected static char CLOSE_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "generic.close.button.mnemonic", 'c');

    protected static String HELP = ResourceManager.getStringResource("ael.uiresources", "generic.help.button.label", "Help");

    protected static char HELP_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "generic.help.button.mnemonic", 'h');

    protected static String VALUE = ResourceManager.getStringResource("ael.uiresources", "find.window.value.label", "Value");

    protected static String OPTIONS = ResourceManager.getStringResource("ael.uiresources", "find.window.options.label", "Options");

    protected static String EXACT_MATCH = ResourceManager.getStringResource("ael.uiresources", "find.window.exactmatch.button.label", "Exact Match");

    protected static char EXACT_MATCH_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "find.window.exactmatch.button.mnemonic", 'x');

    protected static String SUBSTRING_MATCH = ResourceManager.getStringResource("ael.uiresources", "find.window.substring.button.label", "Sub String");

    protected static char SUBSTRING_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "find.window.substring.button.mnemonic", 's');

    protected static String REGULAR_EXPRESSION_MATCH = ResourceManager.getStringResource("ael.uiresources", "find.window.regularexpression.button.label", "Regular Expression");

    protected static char REGULAR_EXPRESSION_MNEMONIC = ResourceManager.getCharResource("ael.uiresources", "find.window.regularexpression.button.mnemonic", 'r');

    protected ListTableEx _table;

    protected ConversionManager _conversionManager;

    protected JList _list;

    protected JButton _findButton;

    protected JButton _nextButton;

    protected JTextField _valueField;

    protected JRadioButton _exactMatchOption;

    protected JRadioButton _subStringOption;

    protected JRadioButton _regularExpressionOption;

    /**
     * Display position at which the next scan begins. selectRow sets it one past a hit, and a scan
     * that finds nothing or a change of match mode resets it to 0.
     */
    protected int _rowCursor = 0;

    /**
     * List index of the column last searched, kept so setVisible can select it again.
     */
    protected int _lastSelectedColumn = 0;

    /**
     * Passed unchanged to the ConversionManager on every cell conversion.
     */
    protected String _dataSourceName = null;


    public FindWindow(ListTableEx table, ConversionManager cm, String dataSourceName)
    {
        super(TITLE);
        _table = table;
        _conversionManager = cm;
        _dataSourceName = dataSourceName;
        // init must finish, including its pack, before centering, so that centering uses the
        // packed window size.
        init();
        CenterParc.centerOnScreen(this);

    }

    protected void init()
    {
        try
        {
            // A missing or unloadable icon only logs W0022; the rest of the window is still built.
            ImageIcon icon = (ImageIcon) ResourceManager.loadIcon(this, Resources.FIND_ICON_STRING);
            setIconImage(icon.getImage());
        }
        catch(Exception e)
        {
            Object args[] = { e.getMessage() };
            WarningMessages.println("W0022", WarningMessages.W0022, args);
        }
        int pad = 8;
        Container container = getContentPane();
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        JLabel columnLabel = new JLabel(COLUMN);
        JPanel columnPanel = new JPanel();
        columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.X_AXIS));
        columnPanel.add(columnLabel);
        columnPanel.add(Box.createHorizontalGlue());
        mainPanel.add(columnPanel);
        JPanel commandPanel = new JPanel();
        commandPanel.setLayout(new BoxLayout(commandPanel, BoxLayout.X_AXIS));
        _list = new JList();
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _list.addListSelectionListener(this);
        JScrollPane sp = new JScrollPane(_list);
        commandPanel.add(sp);
        JPanel buttonHolderPanel = new JPanel();
        buttonHolderPanel.setLayout(new BoxLayout(buttonHolderPanel, BoxLayout.Y_AXIS));
        // A 4 by 1 grid gives the four buttons equal width and height.
        JPanel buttonPanel = new JPanel(new GridLayout(4, 1));
        _findButton = new JButton(FIND);
        _findButton.setActionCommand(FIND);
        // Find and Next start disabled; validateControls enables them once a column is selected
        // and the table has a data source.
        _findButton.setEnabled(false);
        _findButton.setMnemonic(FIND_MNEMONIC);
        _findButton.addActionListener(this);
        buttonPanel.add(_findButton);
        _nextButton = new JButton(NEXT);
        _nextButton.setActionCommand(NEXT);
        _nextButton.setEnabled(false);
        _nextButton.addActionListener(this);
        _nextButton.setMnemonic(NEXT_MNEMONIC);
        // With Next as the default button, Enter runs Next, which continues from the current
        // cursor rather than restarting.
        getRootPane().setDefaultButton(_nextButton);
        buttonPanel.add(_nextButton);
        // Close gets no explicit action command, so JButton reports its label text, which equals
        // CLOSE and is what actionPerformed tests.
        AbstractButton btn = new JButton(CLOSE);
        btn.addActionListener(this);
        btn.setMnemonic(CLOSE_MNEMONIC);
        buttonPanel.add(btn);
        btn = new JButton(HELP);
        btn.addActionListener(this);
        btn.setMnemonic(HELP_MNEMONIC);
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, true);
        // F1 anywhere in the focused window fires this listener with the HELP command, the same as
        // clicking the button.
        btn.registerKeyboardAction(this, HELP, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
        buttonPanel.add(btn);
        buttonHolderPanel.add(buttonPanel);
        buttonHolderPanel.add(Box.createVerticalGlue());
        commandPanel.add(Box.createHorizontalStrut(pad));
        commandPanel.add(buttonHolderPanel);
        mainPanel.add(commandPanel);
        mainPanel.add(Box.createVerticalStrut(pad));
        JLabel valueLabel = new JLabel(VALUE);
        JPanel valuePanel = new JPanel();
        valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
        valuePanel.add(valueLabel);
        valuePanel.add(Box.createHorizontalGlue());
        mainPanel.add(valuePanel);
        _valueField = new JTextField();
        mainPanel.add(_valueField);
        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(OPTIONS), BorderFactory.createEmptyBorder(0, pad, pad, pad)));
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
        ButtonGroup buttonGroup = new ButtonGroup();
        _exactMatchOption = new JRadioButton(EXACT_MATCH);
        // Exact match is the default mode. The ButtonGroup keeps only one of the three options
        // selected, and each option reports its label as its action command.
        _exactMatchOption.setSelected(true);
        _exactMatchOption.setMnemonic(EXACT_MATCH_MNEMONIC);
        _exactMatchOption.addActionListener(this);
        optionsPanel.add(_exactMatchOption);
        buttonGroup.add(_exactMatchOption);
        _regularExpressionOption = new JRadioButton(REGULAR_EXPRESSION_MATCH);
        _regularExpressionOption.setMnemonic(REGULAR_EXPRESSION_MNEMONIC);
        _regularExpressionOption.addActionListener(this);
        optionsPanel.add(_regularExpressionOption);
        buttonGroup.add(_regularExpressionOption);
        _subStringOption = new JRadioButton(SUBSTRING_MATCH);
        _subStringOption.setMnemonic(SUBSTRING_MNEMONIC);
        _subStringOption.addActionListener(this);
        optionsPanel.add(_subStringOption);
        buttonGroup.add(_subStringOption);
        optionsPanel.add(Box.createHorizontalGlue());
        mainPanel.add(Box.createVerticalStrut(pad));
        mainPanel.add(optionsPanel);
        container.add(mainPanel);
        pack();
    }

    /**
     * event handler for the gui
     */
    public void actionPerformed(ActionEvent ae)
    {
        String ac = ae.getActionCommand();
        // Close only hides the window, so the list contents, typed value and cursor survive until
        // it is shown again.
        if(ac.equals(CLOSE))
        {
            setVisible(false);
            return;
        }
        else if(ac.equals(HELP))
        {
            try
            {
                HelpBroker.showTopic(HelpIDs.FIND_HELP_ID);
            }
            catch(Exception e)
            {
                Object args[] = { e.getMessage() };
                WarningMessages.println("W0032", WarningMessages.W0032, args);
            }
            return;
        }
        else if(ac.equals(EXACT_MATCH) || ac.equals(SUBSTRING_MATCH) || ac.equals(REGULAR_EXPRESSION_MATCH))
        {
            _rowCursor = 0;
            return;
        }

        // The value is read on every press. An empty value is searched as given: in substring mode
        // it matches every non-null cell, because indexOf of an empty string is 0.
        String value = _valueField.getText();
        _lastSelectedColumn = _list.getSelectedIndex();
        // A selected index of -1 means no column is chosen, so the press is ignored and the cursor
        // is untouched.
        if(value == null || _lastSelectedColumn < 0)
        {
            return;
        }
        if(ac.equals(FIND))
        {
            // Find always starts at row 0. For example, after hits at rows 2 and 7, Find returns
            // to row 2, whereas Next would move past row 7.
            _rowCursor = 0;
            findNext(_lastSelectedColumn, value);
        }
        else if(ac.equals(NEXT))
        {
            findNext(_lastSelectedColumn, value);
        }
    }

    /**
     * override so the last searched column is selected again when shown.
     */
    public void setVisible(boolean val)
    {
        super.setVisible(val);
        // With single selection, getMaxSelectionIndex is the selected index or -1, so a stored
        // index greater than it becomes 0. For example, a stored 3 with nothing selected gives 0,
        // while a stored 3 with row 3 selected stays 3. setSelectedIndex then fires valueChanged,
        // which updates the buttons.
        _lastSelectedColumn = _lastSelectedColumn > _list.getMaxSelectionIndex() ? 0 : _lastSelectedColumn;
        _list.setSelectedIndex(_lastSelectedColumn);
    }

    /**
     * find the next row that matches the text for the column.
     */
    protected void findNext(int column, String value)
    {
        NovaJCDataSource ds = (NovaJCDataSource) _table.getDataSource();
        // A table without a data source ends the search silently, with no beep and the cursor
        // unchanged.
        if(ds == null)
        {
            return;
        }
        try
        {
            // The loop counts display positions from _rowCursor. getDataRow turns each position
            // into the row used to read the data source, while conversion and selection use the
            // position i itself.
            for(int i = _rowCursor; i < ds.getNumRows(); i++)
            {
                int row = _table.getDataRow(i);
                Object cellValue = ds.getTableDataItem(row, column);
                try
                {
                    // The conversion receives the selected column title and the data source name.
                    // If it throws, E0082 is logged and the raw cell value is used instead, so one
                    // failed conversion does not stop the scan.
                    cellValue = _conversionManager.maybeGetConversion(ds, i, column, (String) _list.getSelectedValue(), cellValue, true, _dataSourceName);
                }
                catch(Exception e)
                {
                    Object args[] = { e.getMessage(), new Integer(column), value };
                    ErrorMessages.println("E0082", ErrorMessages.E0082, args);
                    cellValue = ds.getTableDataItem(row, column);
                }
                boolean success = false;
                if(cellValue == null)
                {
                    continue;
                }
                if(_exactMatchOption.isSelected())
                {
                    // All three modes are case sensitive and compare against toString(); a null
                    // cell is skipped and the scan moves on to the next row.
                    success = value.equals(cellValue.toString());
                }
                else if(_subStringOption.isSelected())
                {
                    success = cellValue.toString().indexOf(value) != -1;
                }
                else if(_regularExpressionOption.isSelected())
                {
                    success = matchesRegularExpression(value, cellValue.toString());
                }
                // The first hit ends the scan; selectRow moves the cursor to i + 1 so the next
                // Next continues below it.
                if(success)
                {
                    selectRow(i);
                    return;
                }
            }

            // Reaching the end without a hit beeps and rewinds to row 0, so the following Next
            // wraps around. For example, with 5 rows and a cursor of 3, rows 3 and 4 are checked,
            // and then the cursor becomes 0.
            Toolkit.getDefaultToolkit().beep();
            _rowCursor = 0;
            return;
        }
        catch(Exception e)
        {
            // Any failure, such as a bad cast, logs E0083 and leaves _rowCursor
            // unchanged.
            Object args[] = { e.getMessage(), new Integer(column), value };
            ErrorMessages.println("E0083", ErrorMessages.E0083, args);
        }
    }

    /**
     * use the oro package to do perl regular expression matching.
     */
    protected boolean matchesRegularExpression(String expression, String cellValue)
    {
        // A new compiler and matcher are created on each call, so the pattern is compiled again
        // for every row scanned.
        PatternMatcher matcher = new Perl5Matcher();
        PatternCompiler compiler = new Perl5Compiler();
        PatternMatcherInput input = new PatternMatcherInput(cellValue);
        Pattern pattern = null;
        try
        {
            // A malformed pattern logs E0084 and returns false. Every non-null row therefore fails
            // and logs E0084 once, and the scan ends with a beep.
            pattern = compiler.compile(expression);
        }
        catch(MalformedPatternException e)
        {
            Object args[] = { e.getMessage(), expression, cellValue };
            ErrorMessages.println("E0084", ErrorMessages.E0084, args);
            return false;
        }
        // contains looks for the pattern anywhere in the cell, so ab matches xaby; anchors such as
        // ^ and $ are needed to match the whole cell.
        return matcher.contains(input, pattern);
    }

    /**
     * select the row in the table, and make the row visible.
     */
    protected void selectRow(int row)
    {
        // Clearing first leaves only the found row selected.
        _table.clearSelectedCells();
        _table.setRowSelection(row, row);
        _table.makeRowVisible(row);
        // The cursor moves one past the selected row so that Next does not find the same row
        // again.
        row++;
        _rowCursor = row;
    }

    /**
     * set the column names in the list to search.
     */
    public void setColumns(Nova columns)
    {
        // A null argument leaves the previous list contents in place.
        if(columns == null)
        {
            return;
        }
        int count = columns.getNovaCount();
        Vector listdata = new Vector(count);
        for(int i = 0; i < count; i++)
        {
            // Each child contributes its fieldTitle property; a child without one logs E0063 and
            // is left out of the list. List positions are passed straight to findNext as column
            // indexes.
            Nova colData = columns.getNovaAt(i);
            try
            {
                listdata.add(colData.getProperty("fieldTitle"));
            }
            catch(NoSuchItemException e)
            {
                Object args[] = { e.getMessage() };
                ErrorMessages.println("E0063", ErrorMessages.E0063, args);
            }
        }
        // Setting new list data clears the selection. If a column was selected, this fires
        // valueChanged, which disables Find and Next until a column is chosen again.
        _list.setListData(listdata);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Events that arrive while the selection is still adjusting are ignored; only the settled
        // selection updates the buttons.
        if(!e.getValueIsAdjusting())
        {
            validateControls();
        }
    }

    protected void validateControls()
    {
        // Both buttons need a selected column and a non-null data source; if either is missing,
        // findNext would have nothing to scan.
        boolean enable = _list.getSelectedIndex() >= 0;
        TableDataModel dm = _table.getDataSource();
        if(dm == null)
        {
            enable = false;
        }
        _findButton.setEnabled(enable);
        _nextButton.setEnabled(enable);
    }

}
