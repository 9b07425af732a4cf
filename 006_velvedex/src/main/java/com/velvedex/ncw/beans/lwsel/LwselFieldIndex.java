/*
 * Maps event field names to their column positions in a query result, so callers can find a
 * field's column by name or by a fixed event-list slot. Callers set the query field list and the
 * view field list first. The first call to getViewFieldsIndices or getMandatoryIndex then runs
 * init once, which resolves view columns, the eight event-list columns and the name-to-position
 * map in a single pass. The _isInited flag shares that one-time state, so changing the field lists
 * after init does not recompute anything. getViewFieldIndex reads the map but does not trigger
 * init itself, so it returns -1 for every name until one of those two methods has run.
 */
package com.velvedex.ncw.beans.lwsel;

import java.util.HashMap;
import java.util.Map;

public class LwselFieldIndex {

    /**
     * Holds query field name to Integer position; if a name appears twice, the later position wins
     * because put overwrites.
     */
    protected Map _fieldMap = new HashMap();

    /**
     * Eight fields whose columns are always resolved; the SEVERITY..STATECHANGE constants below
     * are positions in this array.
     */
    protected static final String _EVENTLIST_FIELDS[] = {"Severity", "OwnerGID", "OwnerUID", "Flash", "Acknowledged", "Class", "Serial", "StateChange"};

    protected String _viewFields[] = null;

    protected String _queryFields[] = null;

    /**
     * Pass these slot numbers to getMandatoryIndex, e.g. getMandatoryIndex(SERIAL) looks up the
     * column of "Serial".
     */
    public static final int SEVERITY = 0;

    public static final int OWNERGID = 1;

    public static final int OWNERUID = 2;

    public static final int FLASH = 3;

    public static final int ACKNOWLEDGED = 4;

    public static final int CLASS = 5;

    public static final int SERIAL = 6;

    public static final int STATECHANGE = 7;

    /**
     * Set once by init and never cleared, so later calls reuse the first results.
     */
    protected boolean _isInited = false;

    /**
     * Eight zeros until init replaces this with the resolved array.
     */
    protected int _mandatoryIndices[] = new int[8];

    protected int _viewFieldIndices[] = null;

    /**
     * Returns -1 for a name absent from the map, unlike getFieldIndex, which gives 0.
     */
    public int getViewFieldIndex(String viewFieldName) {
        Integer index = (Integer)getFieldMap().get(viewFieldName);

        if (index == null)
            return -1;

        return index.intValue();
    }

    protected Map getFieldMap() {
        return _fieldMap;
    }

    protected void setInited(boolean inited) {
        _isInited = inited;
    }

    protected boolean isisInited() {
        return _isInited;
    }

    public void setViewFields(String fields[]) {
        _viewFields = fields;
    }

    public int getViewSize() {
        return getViewFields().length;
    }

    public String[] getViewFields() {
        return _viewFields;
    }

    public void setQueryFields(String fields[]) {
        _queryFields = fields;
    }

    public String[] getQueryFields() {
        return _queryFields;
    }

    protected void setViewFieldsIndices(int fields[]) {
        _viewFieldIndices = fields;
    }

    public int[] getViewFieldsIndices() {
        init();
        return _viewFieldIndices;
    }

    /**
     * Requires both setQueryFields and setViewFields to have been called, since reallyInit reads
     * the length of each array.
     */
    void init() {
        if (!isisInited()) {
            reallyInit();
            setInited(true);
        }
    }

    /**
     * Example: query {"Serial","Severity","Node"} and view {"Node","Serial"} give view indices
     * {2,0}, mandatory Severity 1 and Serial 0 with the other six 0, and a map of Serial 0,
     * Severity 1, Node 2.
     */
    protected void reallyInit() {
        createViewFields();
        createMandatoryFields();
        createFieldMap();
    }

    protected void createFieldMap() {
        int totalQueryFields = getQueryFields().length;
        Integer intValue = null;
        String fieldName = null;

        for (int i = 0; i < totalQueryFields; i++) {
            fieldName = getQueryFields()[i];
            intValue = new Integer(i);
            getFieldMap().put(fieldName, intValue);
        }
    }

    /**
     * Each view field is resolved to its first matching query position, so duplicate query names
     * resolve to the earliest one here.
     */
    protected void createViewFields() {
        int totalViewFields = getViewFields().length;
        int[] viewFieldIndices = new int[totalViewFields];

        for (int i = 0; i < totalViewFields; i++) {
            viewFieldIndices[i] = getFieldIndex(getQueryFields(), getViewFields()[i]);
        }

        setViewFieldsIndices(viewFieldIndices);
    }

    /**
     * Resolves every event-list field against the query fields; fields not in the query share
     * column 0.
     */
    protected void createMandatoryFields() {
        int totalMandatoryFields = _EVENTLIST_FIELDS.length;
        int mandatoryIndices[] = new int[totalMandatoryFields];

        for (int i = 0; i < totalMandatoryFields; i++) {
            mandatoryIndices[i] = getFieldIndex(getQueryFields(), _EVENTLIST_FIELDS[i]);
        }

        setMandatoryIndices(mandatoryIndices);
    }

    /**
     * Position of targetField in array; 0 when it is not there.
     */
    protected int getFieldIndex(String[] array, String targetField) {
        int queryFieldsLength = array.length;

        for (int i = 0; i < queryFieldsLength; i++) {
            if (targetField.equals(array[i]))
                return i;
        }

        return 0;
    }

    protected void setMandatoryIndices(int mandatoryIndices[]) {
        _mandatoryIndices = mandatoryIndices;
    }

    protected int[] getMandatoryIndices() {
        return _mandatoryIndices;
    }

    /**
     * An indexPosition outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    public int getMandatoryIndex(int indexPosition) {
        init();
        return getMandatoryIndices()[indexPosition];
    }
}
