package com.velvedex.wave.view;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An entry in a view. This encapsulates a title, field name, various
 * formatting, and sequence order.
 * 
 */
public class VisualEntry {

    /**
     * These values index JUSTIFY, so they must stay 0, 1 and 2 in that order.
     */
    public static final int LEFT = 0;

    public static final int CENTRE = 1;

    public static final int RIGHT = 2;

    //var names:
    public static final String VISUAL_ENTRY = "visualEntry";

    public static final String FIELD_NAME = "fieldName";

    public static final String FIELD_TITLE = "fieldTitle";

    public static final String DATA_JUSTIFY = "dataJustify";

    public static final String TITLE_JUSTIFY = "titleJustify";

    public static final String COLUMN_WIDTH = "columnWidth";

    public static final String FIELD_TYPE = "fieldType";

    public static final String SEQUENCE_NUMBER = "sequenceNumber";

    public static final String[] JUSTIFY = {
            "left",
            "centre",
            "right"
    };

    // convert rep. from int->string and visa versa
    private static Map _justifyMap = Collections.synchronizedMap(new HashMap(3));

    private NCWDataSourceFactory _dsFactory = NCWDataSourceFactory.getInstance();

    private String _fieldName = null;

    private String _fieldTitle = null;

    private String _osName = null;

    /**
     * Fallback type used when the data source cannot be asked. getFieldType overwrites it.
     */
    private int _fieldType = 2;

    private int _dataJustify = LEFT;

    private int _titleJustify = LEFT;

    /**
     * Default width for entries built without view data.
     */
    private int _columnWidth = 15;

    private int _sequenceNumber = 0;

    /**
     * Every entry addresses the alerts.status table.
     */
    private NCWTableReference _tableReference = new NCWTableReference("alerts", "status");

    private NCWFieldAddress _fieldAddress = null;

    static {

        _justifyMap.put(JUSTIFY[LEFT], new Integer(LEFT));
        _justifyMap.put(JUSTIFY[CENTRE], new Integer(CENTRE));
        _justifyMap.put(JUSTIFY[RIGHT], new Integer(RIGHT));

    }

    /**
     * constuctor for Nova.
     */
    VisualEntry(Nova baseNova, String osName) throws ViewCorruptException {
        String justTit = null;
        String justDat = null;

        Utility.debug(11, "VisualEntry: constucting entry from Nova");
        try {

            _fieldName = (String) baseNova.getProperty(FIELD_NAME);
            _fieldTitle = (String) baseNova.getProperty(FIELD_TITLE);
            justDat = (String) baseNova.getProperty(DATA_JUSTIFY);
            justTit = (String) baseNova.getProperty(TITLE_JUSTIFY);
            // An unknown or missing justify string returns null from the map. Unboxing it then
            // throws, and the broad catch below turns that into ViewCorruptException.
            _dataJustify = ((Integer) _justifyMap.get(justDat)).intValue();
            _titleJustify = ((Integer) _justifyMap.get(justTit)).intValue();

            // Null and "" are both stored as "", so _osName is never null on this path.
            if (osName == null || osName.equals("")) {
                _osName = "";
            } else {
                _osName = osName;
            }

            Object columnWidth = baseNova.getProperty(COLUMN_WIDTH);
            Object sequenceNumber = baseNova.getProperty(SEQUENCE_NUMBER);

            try {

                // The parser may supply numbers as Integer or as String. For example, Integer 15
                // or "15" both give a width of 15. If width is an Integer but sequence is not, the
                // width is parsed again from the fallback branch, which fails the cast and makes
                // the view corrupt.
                _columnWidth = ((Integer) columnWidth).intValue();
                _sequenceNumber = ((Integer) sequenceNumber).intValue();

            } catch (ClassCastException cce) {

                _columnWidth = (Integer.parseInt((String) columnWidth));
                _sequenceNumber = (Integer.parseInt((String) sequenceNumber));

            }

            // Must run after _fieldName is set, because the address is built from the field.
            setFieldAddress(_fieldName);

        } catch (NoSuchItemException Nsie) {
            LogFile.println("WARNING! Corrupt Visual Entry:" + Nsie.getMessage());
            throw new ViewCorruptException("Creation from baseNova ");
        } catch (Exception E) {
            throw new ViewCorruptException("Creation from baseNova " + E.getMessage());
        }

    }

    /**
     * constructor for Table with a sequence number.
     */
    VisualEntry(String title, String fieldName, int sequence, String osName) {

        this._fieldName = fieldName;
        this._fieldTitle = title;
        this._sequenceNumber = sequence;
        this._osName = osName;
        setFieldAddress(_fieldName);
    }

    /**
     * constructor for Table
     */
    VisualEntry(String title, String fieldName, String osName) {

        this._fieldName = fieldName;
        this._fieldTitle = title;
        this._osName = osName;
        setFieldAddress(_fieldName);
    }

    /**
     * Returns column sequence number.
     */
    public int getSequence() {
        return _sequenceNumber;
    }

    /**
     * Sets the column sequence number. Note that this does not change any other
     * entry in the view. It is up to the caller to fix up the other entries.
     */
    public void setSequence(int sequenceNumber) {
        this._sequenceNumber = sequenceNumber;
    }

    /**
     * Sets vertical order column number -- Nova compatible.
     */
    public void setSequenceNumber(int sequenceNumber) {
        this._sequenceNumber = sequenceNumber;
    }

    /**
     * Decrements and returns vertical order column number.
     */
    int decrementSequenceNumber() {
        return --_sequenceNumber;
    }

    /**
     * Increments and returns vertical order column number.
     */
    int incrementSequenceNumber() {
        return ++_sequenceNumber;
    }

    /**
     * Factory method for initializing a list of VisualEntrys.
     */
    static List getEntries(String[] titles, String[] fields, String osName) {

        List columns = null;
        int size = titles.length;

        if (size == fields.length) {

            columns = Collections.synchronizedList(new ArrayList(size));

            for (int i = 0; i < size; i++) {

                columns.add(new VisualEntry(titles[i],
                                            fields[i],
                                            i,
                                            osName));

            }

        }

        return columns;

    }

    /**
     * get column width
     */
    public int getColumnWidth() {
        return _columnWidth;
    }

    /**
     * Sets column width -- Nova compatible
     */
    public void setColumnWidth(int columnWidth) {
        this._columnWidth = columnWidth;
    }

    /**
     * Sets the underlying field name.
     */
    public void setFieldName(String fieldName) {
        // A null name keeps the old field, but the address is still rebuilt.
        if (fieldName != null) {
            this._fieldName = fieldName;
        }
        setFieldAddress(_fieldName);
    }

    /**
     * Gets underlying field name.
     */
    public String getFieldName() {
        return _fieldName;
    }

    /**
     * Gets title justify alignment as String. Nova compatible.
     */
    public String getTitleJustifyString() {
        return JUSTIFY[_titleJustify];
    }

    /**
     * Sets title justify alignment as String. Nova compatible.
     */
    public void setTitleJustifyString(String justify) {
        // An unrecognised string throws NullPointerException when the null map result is unboxed.
        this._titleJustify = ((Integer) _justifyMap.get(justify)).intValue();
    }

    /**
     * Sets title justify alignment as an integer.
     */
    public void setTitleJustify(int justify) {
        // No range check. Values outside 0 to 2 will make getTitleJustifyString and getNovaString
        // throw ArrayIndexOutOfBoundsException.
        this._titleJustify = justify;
    }

    /**
     * Gets justify alignment -- integer equivalent.
     */
    public int getTitleJustifyInt() {
        return _titleJustify;
    }

    /**
     * Gets the field aligment as string.
     */
    public String getFieldJustifyString() {
        return JUSTIFY[_dataJustify];
    }

    /**
     * Sets the field aligment as a string.
     */
    public void setFieldJustifyString(String justify) {
        // An unrecognised string throws NullPointerException, and the old value is kept.
        this._dataJustify = ((Integer) _justifyMap.get(justify)).intValue();
    }

    /**
     * Sets the data justification.
     */
    public void setDataJustify(int justify) {
        // No range check. This value is used directly as an index into JUSTIFY.
        this._dataJustify = justify;
    }

    /**
     * Gets the field justification as an integer.
     */
    public int getFieldJustifyInt() {
        return _dataJustify;
    }

    /**
     * Sets title.
     */
    public void setTitle(String title) {
        if (title != null) {
            this._fieldTitle = title;
        }
    }

    /**
     * Gets title.
     */
    public String getFieldTitle() {
        return _fieldTitle;
    }

    /**
     * Set the underlying field address of the underlying data source.
     */
    protected void setFieldAddress(String fieldName) {
        _fieldAddress = new NCWFieldAddress(_tableReference, _fieldName);
    }

    /**
     * get a reference to the underlying data source's field address for the
     * underlying field
     */
    protected NCWFieldAddress getFieldAddress() {
        return _fieldAddress;
    }

    /**
     * Get field type from data source. Returns the last known field type if an
     * error occurs.
     */
    public int getFieldType() {
        NCWRelationalDataSource ds = null;

        try {
            try {
                // If the named source fails, the default source is tried. Any later failure is
                // logged, and the cached type is kept.
                ds = (NCWRelationalDataSource) _dsFactory.getDataSource(_osName);
            } catch (NCWDataSourceException e) {
                ds = (NCWRelationalDataSource) _dsFactory.getDefaultDataSource();
            }
            if (ds != null) {
                NCWFieldDes fieldDes = ds.getFieldDescriptor(getFieldAddress());
                if (fieldDes != null) {
                    // Caches the type so getNovaString can fall back to it when the source is
                    // unavailable.
                    _fieldType = fieldDes.getFieldType();
                }
            }
        } catch (Exception osFE) {
            LogFile.println("WARNING! VisualEntry.getFieldType(): unable to determine field type from datasource '"
                                    + _osName + "'");
        }

        return _fieldType;

    }

    /**
     * Method to return Nova string.
     */
    String getNovaString() {

        // need to update _fieldType in case something has changed
        getFieldType();

        // Example output:
        // visualEntry(fieldName="Node",fieldTitle="Node",dataJustify="left",titleJustify="left",columnWidth=15,sequenceNumber=0,fieldType=2)
        // followed by a newline. Quotes inside names or titles are not escaped.
        StringBuffer data = new StringBuffer(64);

        data.append(VISUAL_ENTRY).append("(").append(FIELD_NAME).append("=\"");
        data.append(_fieldName).append("\",").append(FIELD_TITLE);
        data.append("=\"").append(_fieldTitle).append("\",");
        data.append(DATA_JUSTIFY).append("=\"").append(JUSTIFY[_dataJustify]);
        data.append("\",").append(TITLE_JUSTIFY).append("=\"");
        data.append(JUSTIFY[_titleJustify]).append("\",");
        data.append(COLUMN_WIDTH).append("=");
        data.append(Integer.toString(_columnWidth)).append(",");
        data.append(SEQUENCE_NUMBER).append("=").append(Integer.toString(_sequenceNumber)).append(",");
        data.append(FIELD_TYPE).append("=").append(_fieldType);
        data.append(")\n");

        return data.toString();
    }

}
