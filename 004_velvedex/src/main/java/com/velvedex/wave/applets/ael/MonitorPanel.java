/*
 * Displays one entity's severity distribution in a swappable meter, with a summary of its total,
 * highest severity, lowest severity and a metric. Entity events arriving through
 * dataEventPerformed store the entity and refresh the meter, summary rows and title.
 * Colour-manager events refresh the meter colours. Preference changes go through
 * preferenceChangePerformed, which rebuilds the meter, changes fonts or rebuilds the summary rows.
 * The constructor registers with the colour and preference managers, setEntityDataSource attaches
 * the panel to an entity, and dispose undoes all of these registrations; action events reaching
 * the panel are forwarded to its own action listeners.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.data.ColorManager;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.data.Entity;
import com.velvedex.wave.applets.ael.data.EntityManager;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.uicomponents.PopupListener;
import com.velvedex.wave.uicomponents.SmartMenu;
import com.velvedex.wave.uicomponents.meter.DistributionMeter;
import com.velvedex.wave.uicomponents.meter.Histogram;
import com.velvedex.wave.uicomponents.meter.LavaLamp;
import com.velvedex.wave.utility.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class MonitorPanel
    extends JPanel
    implements ActionListener, DataListener, PreferenceChangeListener
{
    /**
     * Width in pixels of each side of the coloured matte border that updateBorder draws inside the
     * raised bevel.
     */
    protected static final int BORDER = 4;
    /**
     * Action listeners that receive every ActionEvent this panel is given; dispose sets this to
     * null.
     */
    protected Vector           _listeners;
    protected PreferenceManager _preferenceManager;
    protected ColorManager     _colorManager;
    protected ConversionManager _conversionManager;
    protected JPanel           _mainPane;
    protected JPanel           _summaryPane;
    protected JPanel           _totalPane;
    protected JPanel           _highestPane;
    protected JPanel           _lowestPane;
    protected JPanel           _metricPane;
    protected JLabel           _entityLabel;
    protected JLabel           _totalValueLabel;
    protected JLabel           _highestValueLabel;
    protected JLabel           _lowestValueLabel;
    protected JLabel           _metricValueLabel;
    /**
     * Cached from preferences by validateSummaryComponents; when true, updateSummaryValues paints
     * the highest-severity row in that severity's colour.
     */
    protected boolean          _showHighestColor = false;
    /**
     * Same as the highest flag, but for the lowest-severity row.
     */
    protected boolean          _showLowestColor = false;
    protected DistributionMeter _distributionMeter = null;
    /**
     * Colour vector for index 0 of the current data source; handed to each meter when it is
     * created and again whenever the colour manager fires an event.
     */
    protected Vector           _colors = null;
    protected Vector           _messageListeners = null;
    protected JPopupMenu       _popupMenu;
    /**
     * Starts as an empty string rather than null, so the first setEntityDataSource call still
     * passes it to removeEntityListener.
     */
    protected String           _entityName = "";
    protected String           _dataSource;
    protected EntityManager    _entityManager;
    /**
     * Null until the first entity event; updateSummaryValues returns early and
     * updateDistributionMeterValues clears the meter while it is null.
     */
    protected Entity           _entity = null;
    /**
     * Fallback only; the constructor replaces it with the font-name preference before any label
     * panel is built.
     */
    protected String           _fontName = "Dialog";

    /**
     * Looked up once when the class loads, from the ael.uiresources bundle, with the English text
     * as the fallback.
     */
    public static String TOTAL_STRING = ResourceManager.getStringResource(
        "ael.uiresources",
        "monitor.total.label",
        "Total:");
    public static String HIGHEST_STRING = ResourceManager.getStringResource(
        "ael.uiresources",
        "monitor.highest.label",
        "Highest:");
    public static String LOWEST_STRING = ResourceManager.getStringResource(
        "ael.uiresources",
        "monitor.lowest.label",
        "Lowest:");

    /**
     * _defaultCursor is captured at the end of the constructor, and _handCursor is a standard hand
     * cursor created alongside it.
     */
    Cursor                     _defaultCursor;
    Cursor                     _handCursor;

    /**
     * The order of steps matters here: _colors must be set before createDistributionMeter hands it
     * to the meter, _fontName must be read before createLabelPanel uses it, and _totalValueLabel
     * must exist before setComponentFontName reads its font.
     */
    public MonitorPanel(
        String dataSource,
        PreferenceManager preferenceManager,
        ColorManager colorManager,
        ConversionManager conversionManager,
        EntityManager entityManager,
        String metricLabel)
    {
        // Initialise instance variables with constructor arguments.
        _preferenceManager = preferenceManager;
        _dataSource = dataSource;
        _colorManager = colorManager;
        _conversionManager = conversionManager;
        _entityManager = entityManager;

        // Registers for colour changes; dataEventPerformed recognises these events by a
        // ColorManager source.
        _colorManager.addDataListener(this);

        // Temporarily get colours with no entity
        _colors = _colorManager.getColorVector(0, _dataSource);

        // Register listeners for changed properties
        _preferenceManager.addPreferenceChangeListener(
            "ael_user_properties_monitor_show_number",
            this);
        _preferenceManager.addPreferenceChangeListener(
            "ael_user_properties_monitor_show_highest",
            this);
        _preferenceManager.addPreferenceChangeListener(
            "ael_user_properties_monitor_show_lowest",
            this);
        _preferenceManager.addPreferenceChangeListener(
            "ael_user_properties_monitor_show_metric",
            this);
        _preferenceManager.addPreferenceChangeListener(
            "ael_user_properties_monitor_distribution_meter",
            this);
        _preferenceManager.addPreferenceChangeListener(
            "ael_user_properties_monitor_show_highest_color",
            this);
        _preferenceManager.addPreferenceChangeListener(
            "ael_user_properties_monitor_show_lowest_color",
            this);
        // Registers for font-name changes and takes the returned current value as the font for
        // every label panel built below.
        _fontName = _preferenceManager.addStringPreferenceListener(
            "ael_user_properties_monitor_font_name",
            this);
        // The returned size is held until every pane exists and is applied at the end of the
        // constructor.
        int fontsize = _preferenceManager.addIntegerPreferenceListener(
            "ael_user_properties_monitor_font_size",
            this);

        // Create vector of action listeners
        _listeners = new Vector();

        // Set GUI layout properties
        int pad = 2;
        // This plain raised bevel is the default; updateBorder may swap it for a bevel wrapped
        // around a coloured matte.
        setBorder(BorderFactory.createRaisedBevelBorder());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Create the main pane
        _mainPane = new JPanel(new BorderLayout());
        // _mainPane holds only the meter in its centre. The entity label goes straight onto this
        // panel, so the vertical order is label, summary, glue, meter, glue.
        _mainPane.setBorder(BorderFactory.createEmptyBorder(pad, pad, pad, pad));
        _entityLabel = new JLabel(_entityName);
        _entityLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(_entityLabel);

        // Create the distribution meter;
        createDistributionMeter();

        // Create the summary pane
        _summaryPane = new JPanel(new GridLayout(4, 1));
        _summaryPane.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(pad, pad, pad, pad),
                BorderFactory.createLoweredBevelBorder()));
        _totalValueLabel = new JLabel("0");
        _totalPane = createLabelPanel(TOTAL_STRING, _totalValueLabel);
        _highestValueLabel = new JLabel("0");
        _highestPane = createLabelPanel(HIGHEST_STRING, _highestValueLabel);
        _lowestValueLabel = new JLabel("0");
        _lowestPane = createLabelPanel(LOWEST_STRING, _lowestValueLabel);
        // A caller passing null gets the metric label from the resource bundle, falling back to
        // "Metric:".
        if (metricLabel == null)
        {
            metricLabel = ResourceManager.getStringResource(
                "ael.uiresources",
                "monitor.metric.label",
                "Metric:");
        }
        _metricValueLabel = new JLabel("0");
        _metricPane = createLabelPanel(metricLabel, _metricValueLabel);
        // Must run after all four row panes exist, because it adds the ones the preferences ask
        // for.
        validateSummaryComponents();

        add(_summaryPane);
        add(Box.createVerticalGlue());
        add(_mainPane);
        add(Box.createVerticalGlue());

        createPopupMenu();

        // Recurses over the whole panel tree, giving every component _fontName with the style and
        // size of _totalValueLabel.
        setComponentFontName(this);
        // The entity label gets the full preferred size, and the summary rows and meter get one
        // point less.
        setFontSize(fontsize);

        // Create hand cursor
        _defaultCursor = this.getCursor();
        _handCursor = new Cursor(Cursor.HAND_CURSOR);
    }

    /**
     * Set the entity name and data source
     * Removes the panel as a listener of the old entity and adds the panel
     * as a listener of the new entity.
     */
    public void setEntityDataSource(String entityName, String dataSource)
    {
        // Remove panel as entity listener
        if (_entityName != null)
            _entityManager.removeEntityListener(_entityName, _dataSource, this);

        _entityName = entityName;
        _dataSource = dataSource;

        // Update the entity label
        if (_entityLabel != null)
        {
            // The title is set at once rather than waiting for the first entity event.
            String entityDisplayName =
                _entityManager.getEntityDisplayName(_entityName, _dataSource);
            _entityLabel.setText(entityDisplayName);
        }

        // Add panel as entity listener
        _entityManager.addEntityListener(_entityName, _dataSource, this);
    }

    /**
     * Builds one summary row: the title plus a space on the left, glue, and the value label pushed
     * to the right edge. Both labels use _fontName, plain, one point below the default label size
     * (for example, 12 becomes 11).
     */
    protected JPanel createLabelPanel(String title, JLabel valueLabel)
    {
        JLabel label = new JLabel(title + " ");
        Font oldFont = label.getFont();
        Font newFont = new Font(_fontName, Font.PLAIN, oldFont.getSize() - 1);
        label.setFont(newFont);
        valueLabel.setFont(newFont);
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        pane.add(label);
        pane.add(Box.createHorizontalGlue());
        pane.add(valueLabel);
        return pane;
    }

    // Implement ActionListener interface
    public void actionPerformed(ActionEvent ae)
    {
        // Forwards the event to every registered listener in the order they were added.
        for (int i = 0; i < _listeners.size(); i++)
            ((ActionListener)_listeners.get(i)).actionPerformed(ae);
    };

    /**
     * Add action listener
     */
    public void addActionListener(ActionListener listener)
    {
        // Vector.add appends without checking, so a listener added twice is called twice, and
        // removeActionListener then removes only its first occurrence.
        _listeners.add(listener);
    };

    /**
     * Remove action listener
     */
    public void removeActionListener(ActionListener listener)
    {
        _listeners.remove(listener);
    };

    // Implement DataListener Interface

    public void dataEventPerformed(DataEvent de)
    {
        // The event's source picks the branch: an Entity means new data, a ColorManager means new
        // colours, and any other source is ignored.
        Object source = de.getSource();

        if (source instanceof Entity)
        {
            _entity = (Entity)source;

            // Both refreshes read the freshly stored _entity, so they must follow the assignment
            // above.
            updateDistributionMeterValues();
            updateSummaryValues();

            // Update the entity label
            if (_entityLabel != null)
            {
                // The display name is looked up again on every entity event rather than cached.
                String entityDisplayName =
                    _entityManager.getEntityDisplayName(
                        _entityName,
                        _dataSource);
                _entityLabel.setText(entityDisplayName);
            }
            repaint();
        }
        else if (source instanceof ColorManager)
        {
            // Reget the color vector for the entity with new colors
            _colors = _colorManager.getColorVector(0, _dataSource);
            // Only the current meter needs the new colours; a meter rebuilt later picks up _colors
            // in createDistributionMeter.
            _distributionMeter.setColors(_colors);
        }
    }

    /**
     * Chooses the meter type from preferences: "histogram" gives a Histogram, and any other value,
     * null or a failed read gives a LavaLamp. For example, "lavalamp" or "pie" both give a
     * LavaLamp. The old meter is removed first so the centre of _mainPane holds only one. The new
     * meter is then given the current colours and values, since it starts empty.
     */
    public void createDistributionMeter()
    {
        // Get the appropriate distribution meter
        String meter = "lavalamp";
        try
        {
            meter =
                _preferenceManager.getStringValue(
                    "ael_user_properties_monitor_distribution_meter");
        }
        catch (Exception e)
        {
            meter = "lavalamp";
            Object[] args = { e.getMessage(), meter };
            ErrorMessages.println("E0058", ErrorMessages.E0058, args);
        }

        // Remove the old distribution meter
        if (_distributionMeter != null)
            _mainPane.remove(_distributionMeter);

        if (meter == null)
            meter = "lavalamp";

        // Create a distribution meter
        if (meter.equals("histogram"))
        {
            _distributionMeter = new Histogram();
        }
        else
        {
            _distributionMeter = new LavaLamp();
        }

        _distributionMeter.setBorder(BorderFactory.createLoweredBevelBorder());
        _mainPane.add(_distributionMeter, BorderLayout.CENTER);
        // Revalidating after the add lets the layout make room for the new meter.
        revalidate();
        _distributionMeter.setColors(_colors);

        // Update the distribution meter
        updateDistributionMeterValues();
    };

    /**
     * Dispatches on the preference name. A meter change rebuilds the meter, font name and size
     * changes restyle the components, and every other registered key falls through to rebuilding
     * the summary, which re-reads all the row and colour flags at once.
     */
    public void preferenceChangePerformed(PreferenceChangeEvent event)
    {
        String name = event.getName();
        Object value = event.getNewValue();
        Object[] args = { name, value };

        // Logs the preference name and its new value at debug level 5.
        Utility.appletDebug(5, "D0057", DebugMessages.D0057, args);

        // If changed property is distribution meter, recreate the meter appropriately
        if (name.equals("ael_user_properties_monitor_distribution_meter"))
            createDistributionMeter();

        // Set font name
        else if (name.equals("ael_user_properties_monitor_font_name"))
            setFontName((String)value);

        // Set font size
        else if (name.equals("ael_user_properties_monitor_font_size"))
            setFontSize(((Integer)value).intValue());

        // Otherwise attempt to update all summary components
        else
        {
            validateSummaryComponents();
        }

        repaint();
    };

    /**
     * Restyles the entity label, the four row panes (with their labels) and the meter; the summary
     * and main container panes themselves are not passed in.
     */
    protected void setFontName(String name)
    {
        _fontName = name;
        setComponentFontName(_entityLabel);
        setComponentFontName(_totalPane);
        setComponentFontName(_highestPane);
        setComponentFontName(_lowestPane);
        setComponentFontName(_metricPane);
        setComponentFontName(_distributionMeter);
    };

    /**
     * Depth-first: children are restyled before the component itself. Style and size come from
     * _totalValueLabel's current font, so each visited component takes that label's style and
     * size. For example, with _totalValueLabel at plain 11 and the name "Serif", every visited
     * component becomes Serif plain 11.
     */
    protected void setComponentFontName(Component component)
    {
        if (component instanceof Container)
        {
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                setComponentFontName(children[i]);
            }
        }

        Font oldFont = _totalValueLabel.getFont();
        Font newFont =
            new Font(_fontName, oldFont.getStyle(), oldFont.getSize());
        component.setFont(newFont);
    };

    protected void setFontSize(int size)
    {
        // Sizes are applied in this order: size to the entity label, then size minus one to the
        // rows and meter. With size 12, the label gets 12 and the rest get 11.
        setComponentFontSize(_entityLabel, size);
        setComponentFontSize(_totalPane, size - 1);
        setComponentFontSize(_highestPane, size - 1);
        setComponentFontSize(_lowestPane, size - 1);
        setComponentFontSize(_metricPane, size - 1);
        setComponentFontSize(_distributionMeter, size - 1);
    };

    /**
     * Takes the font name and style from _totalValueLabel and uses the given size, applying
     * children before the component itself. Inside setFontSize, _totalValueLabel is reached within
     * _totalPane and so takes size minus one.
     */
    protected void setComponentFontSize(Component component, int size)
    {
        if (component instanceof Container)
        {
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                setComponentFontSize(children[i], size);
            }
        }

        Font oldFont = _totalValueLabel.getFont();
        Font newFont = new Font(oldFont.getName(), oldFont.getStyle(), size);

        component.setFont(newFont);
    };

    protected void updateDistributionMeterValues()
    {
        // The meter gets one band per severity from 0 up to the entity's highest severity. A
        // maximum of 4 gives 5 bands; a maximum of -1, which the summary shows as "-", gives 0
        // bands.
        if (_distributionMeter != null && _entity != null)
        {
            _distributionMeter.setNumDistributions(
                _entity.getUnToppedMaxSeverity() + 1);
            _distributionMeter.setValues(_entity.getUnToppedDistributionValues());
        }
        else
        {
            // With no entity, the meter is emptied to no bands and null values.
            _distributionMeter.setNumDistributions(0);
            _distributionMeter.setValues(null);
        }
    };

    protected void updateSummaryValues()
    {
        // With no entity yet, the labels keep their last text, which is "0" at first.
        if (_entity == null)
            return;

        // Update the total
        Long total = new Long(_entity.getUnToppedTotal());
        _totalValueLabel.setText(total.toString());

        // Update the highest severity
        int max = _entity.getUnToppedMaxSeverity();
        // Negative severities are shown as "-"; other values go through the severity conversion.
        _highestValueLabel.setText(getSummaryDisplayValue(max));

        // When the colour flag is off, the row is reset to the panel's own background, which
        // undoes a colour left from an earlier setting.
        if (_showHighestColor)
            _highestPane.setBackground(
                _colorManager.getColor(max, 0, _dataSource));
        else
            _highestPane.setBackground(getBackground());

        // Update the lowest severity
        int lowest = _entity.getUnToppedMinSeverity();
        _lowestValueLabel.setText(getSummaryDisplayValue(lowest));

        if (_showLowestColor)
            _lowestPane.setBackground(
                _colorManager.getColor(lowest, 0, _dataSource));
        else
            _lowestPane.setBackground(getBackground());

        // Update the metric
        Long metric = new Long(_entity.getMetric());
        _metricValueLabel.setText(metric.toString());

        // Update the border
        updateBorder();
    }

    protected String getSummaryDisplayValue(int val)
    {
        // -1, or any other negative value, means there is no severity and is shown as "-"; 0 and
        // above are converted per data source.
        if (val < 0)
            return "-";
        return _conversionManager.getConversion("Severity", val, _dataSource);
    }

    protected void updateBorder()
    {
        // If the highest severity row is hidden but its colour is to be shown,
        // then the border adopts that colour
        boolean showHighest =
            _preferenceManager.getBooleanValue(
                "ael_user_properties_monitor_show_highest");
        // Reads show_highest fresh from preferences on each call, but uses the cached
        // _showHighestColor. The colour lands on the border only when that row is hidden and its
        // colour is wanted, so the colour stays visible.
        if (_entity != null && _colorManager != null)
        {
            if (!showHighest && _showHighestColor)
            {
                Color highest =
                    _colorManager.getColor(
                        _entity.getUnToppedMaxSeverity(),
                        0,
                        _dataSource);
                setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createRaisedBevelBorder(),
                        BorderFactory.createMatteBorder(
                            BORDER,
                            BORDER,
                            BORDER,
                            BORDER,
                            highest)));
            }
            else
                setBorder(BorderFactory.createRaisedBevelBorder());
            revalidate();
        }
        else
            setBorder(BorderFactory.createRaisedBevelBorder());
    };

    protected void validateSummaryComponents()
    {
        // Defaults are true so that rows stay shown if a read throws. A throw partway through
        // keeps the values already read: if the third read fails, the total and highest flags hold
        // their read values, lowest and metric stay true, and both colour flags keep their earlier
        // values.
        boolean showTotal = true;
        boolean showHighest = true;
        boolean showLowest = true;
        boolean showMetric = true;

        // Guards against a call before the pane is built or after dispose has cleared it.
        if (_summaryPane == null)
            return;

        // Every row is removed and only the wanted ones are added back, so the rows can be shown
        // and hidden in any combination.
        _summaryPane.removeAll();

        try
        {
            showTotal =
                _preferenceManager.getBooleanValue("ael_user_properties_monitor_show_number");
            showHighest =
                _preferenceManager.getBooleanValue("ael_user_properties_monitor_show_highest");
            showLowest =
                _preferenceManager.getBooleanValue("ael_user_properties_monitor_show_lowest");
            showMetric =
                _preferenceManager.getBooleanValue("ael_user_properties_monitor_show_metric");
            _showHighestColor =
                _preferenceManager.getBooleanValue("ael_user_properties_monitor_show_highest_color");
            _showLowestColor =
                _preferenceManager.getBooleanValue("ael_user_properties_monitor_show_lowest_color");
        }
        catch (Exception e)
        {
            Object[] args = { e.getMessage() };
            ErrorMessages.println("E0057", ErrorMessages.E0057, args);
        }

        // Update the border
        updateBorder();

        // Refresh the summary panel
        int numRows = 0;
        if (showTotal)
            numRows++;
        if (showMetric)
            numRows++;
        if (showHighest)
            numRows++;
        if (showLowest)
            numRows++;
        // With all four rows hidden, the whole summary pane is hidden and the values are not
        // refreshed.
        if (numRows == 0)
        {
            _summaryPane.setVisible(false);
            return;
        }

        _summaryPane.setVisible(true);
        // One grid row per shown pane: showing only the total and metric gives a 2-by-1 grid.
        _summaryPane.setLayout(new GridLayout(numRows, 1));

        // Rows are always added in the order total, highest, lowest, metric, whatever order the
        // counting above used.
        addControlToContainer(showTotal, _totalPane, _summaryPane);
        addControlToContainer(showHighest, _highestPane, _summaryPane);
        addControlToContainer(showLowest, _lowestPane, _summaryPane);
        addControlToContainer(showMetric, _metricPane, _summaryPane);

        _summaryPane.revalidate();
        revalidate();
        // The values are refreshed last, because the colour flags just read may change the row
        // backgrounds.
        updateSummaryValues();
    }

    protected void addControlToContainer(
        boolean visible,
        JComponent control,
        Container container)
    {
        // A hidden row is simply not added again after removeAll, so it keeps its labels for
        // later.
        if (visible)
        {
            container.add(control);
        }
    }

    /** Creates the popup menu. */
    protected void createPopupMenu()
    {
        JMenu menu = new JMenu();
        // The popup is taken from a fresh JMenu and is never attached to a menu bar.
        _popupMenu = menu.getPopupMenu();

        // Use heavyweight popups
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        _popupMenu.add(
            SmartMenu.createMenuItem(
                Resources.OPEN_VIEW_STRING,
                Resources.VIEW_MNEMONIC,
                null,
                Resources.OPEN_VIEW_STRING,
                this,
                0,
                false,
                -1,
                -1));

        _popupMenu.add(
            SmartMenu.createMenuItem(
                Resources.REFRESH_STRING,
                Resources.REFRESH_MNEMONIC,
                null,
                Resources.REFRESH_STRING,
                this,
                0,
                false,
                -1,
                -1));

        // The Preferences item is decided only once, here at construction; this call also
        // registers the panel for later changes to the same key.
        boolean showPreferences =
            _preferenceManager.addBooleanPreferenceListener(
                "ael_user_properties_show_preferences",
                this);

        // Add the preferences menu item - if it is specified in the preferences
        if (showPreferences)
            _popupMenu.add(
                SmartMenu.createMenuItem(
                    Resources.PREFERENCES_STRING,
                    Resources.PREFERENCES_MNEMONIC,
                    null,
                    Resources.PREFERENCES_STRING,
                    this,
                    0,
                    false,
                    -1,
                    -1));

        // Register for popups
        MouseListener popupListener = new PopupListener(_popupMenu);
        // Mouse events on this panel itself go to a PopupListener built around _popupMenu.
        addMouseListener(popupListener);
    }

    /**
     * Every registration must be undone before the manager fields are nulled, since the removal
     * calls need them. The ten preference keys removed here are the nine registered in the
     * constructor plus show_preferences from createPopupMenu.
     */
    public void dispose()
    {
        // Dispose of local variables
        _listeners = null;

        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_show_number",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_show_highest",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_show_lowest",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_show_metric",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_distribution_meter",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_font_name",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_font_size",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_show_highest_color",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_monitor_show_lowest_color",
            this);
        _preferenceManager.removePreferenceChangeListener(
            "ael_user_properties_show_preferences",
            this);

        // Uses the current entity name and data source, so it has to come before _entityName is
        // cleared below.
        _entityManager.removeEntityListener(_entityName, _dataSource, this);
        _colorManager.removeDataListener(this);

        // The manager and component fields are nulled only after the listeners have been removed;
        // validateSummaryComponents then returns early because _summaryPane is null.
        _colorManager = null;
        _mainPane = null;
        _totalPane = null;
        _metricPane = null;
        _totalValueLabel = null;
        _metricValueLabel = null;
        _distributionMeter = null;
        _colors = null;
        _popupMenu = null;

        _entityName = null;
        _entityManager = null;
        _summaryPane = null;
    }
}
