/*
 * Builds the displayed field/value list for an alert from the fieldData section of an
 * event-details Nova. setAlertFieldNova walks each row and labels it through the "columnheadings"
 * translator for the bean's locale. It then asks the object server for the column's type code:
 * values that isDateField accepts become formatted dates, type-0 values go through the configured
 * conversions, and everything else is kept as is. The path engine, object server, locale, user
 * name and conversions must all be set before setAlertFieldNova, which stores the entries and
 * titles that the public getters return.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.applets.ael.common.CustomDateFormat;
import com.velvedex.wave.utility.TimeZoneConstants;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LwselAlertFields implements LwselEventDetailsPaths {

    protected LwselAlertFieldsEntry[] _alertFieldsEntries;
    protected PathEngine _pathEngine = null;
    protected LwselAlertFieldsTitles _alertFieldsTitles = null;
    protected NCWConversions _conversions = null;
    protected NCWDataSource _objectServer = null;
    /**
     * Every field-type lookup addresses the column by name within this one fixed table reference,
     * whichever alert is shown.
     */
    protected NCWTableReference _tableRef = new NCWTableReference("alerts",
            "status");
    /**
     * Login name that reformatDate uses to read the user's time-zone and time-format properties.
     */
    private String userName = null;

    public LwselAlertFields() {
    }

    void setUserName(String name) {

        userName = name;

    }

    private Locale locale = null;

    void setLocale(Locale locale) {

        this.locale = locale;

    }

    public Locale getLocale() {

        return locale;

    }

    void setObjectServer(NCWDataSource objectServer) {
        _objectServer = objectServer;
    }

    protected NCWDataSource getObjectServer() {
        return _objectServer;
    }

    /**
     * Returns the column's type code from the relational descriptor; if the cast or any step of
     * the lookup throws, it falls back to 2, which neither isDateField nor isConvertableField
     * accepts, so the value is shown unchanged.
     */
    protected int getFieldDes(NCWFieldAddress address) {
        int val = 2;
        try {
            val = ( (NCWRelationalDataSource) getObjectServer()).
                    getFieldDescriptor(address).getFieldType();
        }
        catch (Exception e) {}
        return val;
    }

    void setPathEngine(PathEngine pathEngine) {
        _pathEngine = pathEngine;
    }

    protected PathEngine getPathEngine() {
        return _pathEngine;
    }

    void setConversions(NCWConversions conversions) {
        _conversions = conversions;
    }

    protected NCWConversions getConversions() {
        return _conversions;
    }

    protected NCWTableReference getTableReference() {
        return _tableRef;
    }

    void setAlertFieldNova(Nova alertFieldsNova) {
        List rows = getPathEngine().getNovaListValues(FIELD_DATA_ROW,
                alertFieldsNova, true);
        NCWConversions conversions = getConversions();
        LwselAlertFieldsEntry[] alertFieldsEntries = new LwselAlertFieldsEntry[
                rows.size()];
        LwselAlertFieldsTitles alertFieldsTitles = new LwselAlertFieldsTitles();
        Iterator iterator = rows.iterator();
        int count = 0;
        Nova rowNova = null;
        String field = null;
        String value = null;
        NCWTableReference tableReference = getTableReference();
        // One translator serves the whole pass, and each entry's label is looked up by the raw
        // field name.
        NCWTranslator translator = NCWTranslatorFactory.getInstance().
                                   getTranslator(getLocale(), "columnheadings");

        while (iterator.hasNext()) {

            alertFieldsEntries[count] = new LwselAlertFieldsEntry();
            rowNova = (Nova) iterator.next();
            field = getField(rowNova);
            value = getValue(rowNova);

            alertFieldsEntries[count].setField(translator.str(field, field));

            // isDateField and isConvertableField each make their own descriptor lookup, so a field
            // that is not a date costs two lookups.
            if (isDateField(tableReference, field)) {

                // The stored value is taken as seconds since the epoch, so "60" becomes 60000 ms;
                // a non-numeric value throws NumberFormatException out of this method.
                Date date = new Date(Long.parseLong(value) * 1000L);
                alertFieldsEntries[count].setValue(reformatDate(userName, date));

            }
            else if (isConvertableField(tableReference, field)) {

                try {

                    // The field name and the integer value form the key; a non-integer value, a
                    // null conversions set or a null conversion result all land in the catch and
                    // leave the raw value.
                    NCWConversionKey key = new NCWConversionKey(field,
                            Integer.parseInt(value));
                    NCWConversion conversion = conversions.getConversion(key);

                    alertFieldsEntries[count].setValue(conversion.
                            getConversion());
                }
                catch (Exception e) {

                    alertFieldsEntries[count].setValue(value);
                }
            }
            else {
                alertFieldsEntries[count].setValue(value);
            }

            count++;
        }

        setAlertFieldsEntries(alertFieldsEntries);

        List titleList = getPathEngine().getNovaListValues(FIELD_DATA_TITLE,
                alertFieldsNova, true);

        // At least two title entries are required or get(1) throws; entry 0 is the field-column
        // title and entry 1 is stored as the value-column title.
        alertFieldsTitles.setFieldFieldTitle(getFieldFieldTitle( (Nova)
                titleList.get(0)));
        alertFieldsTitles.setValueFieldTitle(getFieldFieldTitle( (Nova)
                titleList.get(1)));

        setAlertFieldsTitles(alertFieldsTitles);
    }

    protected boolean isDateField(NCWTableReference ref,
                                  String fieldName) {
        NCWFieldAddress address = new NCWFieldAddress(ref, fieldName);
        int fieldType = getFieldDes(address);

        // Type codes 1, 4, 7 and 8 are treated as dates; anything else, including the fallback 2,
        // is not.
        switch (fieldType) {
            case 1:
                return true;
            case 4:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            default:
                return false;
        }
    }

    protected boolean isConvertableField(NCWTableReference ref,
                                         String fieldName) {
        NCWFieldAddress address = new NCWFieldAddress(ref, fieldName);
        int fieldType = getFieldDes(address);

        // Only type code 0 is looked up in the conversions.
        switch (fieldType) {
            case 0:
                return true;
            default:
                return false;
        }

    }

    protected String getFieldFieldTitle(Nova alertFieldsTitlesNova) {
        return getPathEngine().getStringValue(FIELD_TITLE_FIELD_TITLE,
                                              alertFieldsTitlesNova, true);
    }

    protected String getValueFieldTitle(Nova alertFieldsTitlesNova) {
        return getPathEngine().getStringValue(FIELD_TITLE_FIELD_NAME,
                                              alertFieldsTitlesNova, true);
    }

    protected String getField(Nova alertFieldsRowNova) {
        return getPathEngine().getStringValue(FIELD_DATA_ROW_FIELD,
                                              alertFieldsRowNova, true);
    }

    protected String getValue(Nova alertFieldsRowNova) {
        return getPathEngine().getStringValue(FIELD_DATA_ROW_VALUE,
                                              alertFieldsRowNova, true);
    }

    protected void setAlertFieldsEntries(LwselAlertFieldsEntry[]
                                         alertFieldsEntries) {
        _alertFieldsEntries = alertFieldsEntries;
    }

    protected void setAlertFieldsTitles(LwselAlertFieldsTitles alertFieldsTitles) {
        _alertFieldsTitles = alertFieldsTitles;
    }

    public LwselAlertFieldsTitles getTitles() {
        return _alertFieldsTitles;
    }

    public LwselAlertFieldsEntry[] getAlertFieldsEntries() {
        if (_alertFieldsEntries == null)
            ;
            // Null until setAlertFieldNova has run.
            return _alertFieldsEntries;
    }

    private String reformatDate(String userName, Date date) {
        String reformattedDate = null;
        String timeZoneID = null;
        TimeZone preferredTimeZone = null;

        // Without a time-zone property for the user, the date falls back to Date.toString, which
        // uses the JVM's default zone and format.
        timeZoneID = UserBox.getInstance().getUserProperty(userName,
                TimeZoneConstants.TIMEZONE);

        if (timeZoneID != null) {

            preferredTimeZone = TimeZone.getTimeZone(timeZoneID);

            // Formats in the user's preferred zone with the bean's locale; the pattern given here
            // is followed by applyPattern with the user's saved time-format property.
            CustomDateFormat _dateFormat = new CustomDateFormat(
                    "dd/MM/yy H:mm:ss", getLocale());

            _dateFormat.setTimeZone(preferredTimeZone);

            //check for a saved preference for time formatting
            String pattern = UserBox.getInstance().getUserProperty(userName,
                    "ael_user_properties_timeformat");
            _dateFormat.applyPattern(pattern);

            reformattedDate = _dateFormat.format(date);

        }
        else {

            reformattedDate = date.toString();
        }

        return reformattedDate;
    }
}
