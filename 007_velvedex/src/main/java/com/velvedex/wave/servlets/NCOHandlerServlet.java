/*
 * Turns the "operationtype" request parameters into per-entity display settings: each value that
 * starts with one of three prefixes names an entity, and the parameter formed from that name plus
 * a matching tail is read and parsed. getHandlerParameters calls the three getEntity* collectors,
 * each of which scans the same "operationtype" values on its own and fills its own map through a
 * private add* helper, then stores the three maps in an NCOHandlerParameters. The row maps hold
 * one Integer per entity, and the column map holds an int array per entity built from every value
 * of its display-columns parameter.
 */
package com.velvedex.wave.servlets;

import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class NCOHandlerServlet extends NCOServlet {

    /**
     * Each setting pairs a prefix, matched against "operationtype" values to find the entity name,
     * with a tail appended to that name to form the parameter holding the value; the _LEN fields
     * mark where the name starts. For example "displaycolumns.orders" selects entity "orders",
     * whose columns are read from "orders.displaycolumns".
     */
    protected static String _DISPLAY_COLS = "displaycolumns.";
    protected static int _DISPLAY_COLS_LEN = _DISPLAY_COLS.length();
    protected static String _DISPLAY_COLS_TAIL = ".displaycolumns";
    protected static String _ENTITY_ROWS_START = "entityrows.start.";
    protected static int _ENTITY_ROWS_START_LEN = _ENTITY_ROWS_START.length();
    protected static String _ENTITY_ROWS_START_TAIL = ".entityrows.start";
    protected static String _ENTITY_ROWS_END = "entityrows.end.";
    protected static int _ENTITY_ROWS_END_LEN = _ENTITY_ROWS_END.length();
    protected static String _ENTITY_ROWS_END_TAIL = ".entityrows.end";

    protected NCOHandlerParameters getHandlerParameters(HttpServletRequest req)
            throws IOException {
        // Any of the three maps may be null when no matching operationtype value was sent.
        NCOHandlerParameters parameters = new NCOHandlerParameters();
        parameters.setColumnsParameters(getEntityColumns(req));
        parameters.setStartRowsParameters(getEntityStartRows(req));
        parameters.setEndRowsParameters(getEntityEndRows(req));
        return parameters;
    }

    /**
     * Returns null, not an empty map, when no "operationtype" value has the end-rows prefix
     * followed by at least one character. The map is created on the first match, so it can still
     * end up empty if none of the named entities sends a usable value, and a repeated entity name
     * just overwrites its earlier entry.
     */
    protected java.util.Map getEntityEndRows(HttpServletRequest req)
            throws IOException {
        String[] params = req.getParameterValues("operationtype");
        java.util.Map entityEndRows = null;
        String entityName = null;
        List optList = new ArrayList();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // A value equal to the bare prefix would give an empty entity name, so it is
                // skipped.
                if (params[i] == null || !params[i].startsWith(_ENTITY_ROWS_END) ||
                        params[i].length() <= _ENTITY_ROWS_END_LEN) {
                    continue;
                }
                if (entityEndRows == null) {
                    entityEndRows = new HashMap();
                }
                entityName = params[i].substring(_ENTITY_ROWS_END_LEN);
                addEntityEndRow(req, entityEndRows, entityName);
            }
        }
        return entityEndRows;
    }

    private void addEntityEndRow(HttpServletRequest req, java.util.Map entityEndRows,
                                 String entityName)
            throws IOException {
        String param = req.getParameter(entityName + _ENTITY_ROWS_END_TAIL);
        Integer endPoint = null;
        // A missing or empty value leaves the entity out of the map, while a non-numeric one is
        // stored as -1, so absence and an unreadable value stay distinct.
        if (param == null || param.length() == 0) {
            return;
        }
        try {
            endPoint = new Integer(param);
        } catch (NumberFormatException NFE) {
            endPoint = new Integer(-1);
        }
        entityEndRows.put(entityName, endPoint);
    }

    /**
     * Same scan as getEntityEndRows, using the start-rows prefix and tail, and it also returns
     * null when nothing matches.
     */
    protected java.util.Map getEntityStartRows(HttpServletRequest req)
            throws IOException {
        String[] params = req.getParameterValues("operationtype");
        java.util.Map entityStartRows = null;
        String entityName = null;
        List optList = new ArrayList();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null || !params[i].startsWith(_ENTITY_ROWS_START) ||
                        params[i].length() <= _ENTITY_ROWS_START_LEN) {
                    continue;
                }
                if (entityStartRows == null) {
                    entityStartRows = new HashMap();
                }
                entityName = params[i].substring(_ENTITY_ROWS_START_LEN);
                addEntityStartRow(req, entityStartRows, entityName);
            }
        }
        return entityStartRows;
    }

    private void addEntityStartRow(HttpServletRequest req, java.util.Map entityStartRows,
                                   String entityName)
            throws IOException {
        String param = req.getParameter(entityName + _ENTITY_ROWS_START_TAIL);
        Integer startPoint = null;
        // As with end rows, an empty value means absent and an unparseable one means -1: "abc" is
        // stored as -1, "20" as 20.
        if (param == null || param.length() == 0) {
            return;
        }
        try {
            startPoint = new Integer(param);
        } catch (NumberFormatException NFE) {
            startPoint = new Integer(-1);
        }
        entityStartRows.put(entityName, startPoint);
    }


    /**
     * Same scan for the display-columns prefix, but each entity maps to an int array instead of an
     * Integer.
     */
    protected java.util.Map getEntityColumns(HttpServletRequest req)
            throws IOException {
        String[] params = req.getParameterValues("operationtype");
        java.util.Map columnEntities = null;
        String entityName = null;
        List optList = new ArrayList();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null || !params[i].startsWith(_DISPLAY_COLS) ||
                        params[i].length() <= _DISPLAY_COLS_LEN) {
                    continue;
                }
                if (columnEntities == null) {
                    columnEntities = new HashMap();
                }
                entityName = params[i].substring(_DISPLAY_COLS_LEN);
                addEntityColumns(req, columnEntities, entityName);
            }
        }
        return columnEntities;
    }

    private void addEntityColumns(HttpServletRequest req, java.util.Map columnEntities,
                                  String entityName)
            throws IOException {
        // getParameterValues gathers every value sent under this name, so columns may arrive as
        // repeated parameters, as comma lists, or both.
        String[] params = req.getParameterValues(entityName + _DISPLAY_COLS_TAIL);
        int[] columns = null;
        if (params == null || params.length == 0) {
            return;
        }
        // A bad number anywhere in the entity's values drops the whole entity: the exception is
        // printed and nothing is put, while later entities are still processed.
        try {
            columns = getEntityColumns(params);
            columnEntities.put(entityName, columns);
        } catch (NumberFormatException NFE) {
            Utility.printStackTrace(NFE);
        }
    }

    /**
     * Flattens the strings into one int array in their order, splitting values that contain commas
     * and replacing any value of zero or less with 1.
     */
    private int[] getEntityColumns(String[] columnStringValues)
            throws NumberFormatException {
        int size = columnStringValues.length;
        // one slot per string to start with; grown below when needed
        int[] intValues = new int[size];
        StringTokenizer tokens = null;
        int value = 0;
        int index = -1;

        int count = 0;
        int fallBack = 0;
        for (int i = 0; i < size; i++) {
            // Once a comma list has filled the array, it grows to hold one slot for each string
            // still to come.
            if (count == intValues.length) {
                // resize
                int[] newIntValues = new int[count + (size - i)];
                System.arraycopy(intValues, 0, newIntValues, 0, intValues.length);
                intValues = newIntValues;
            }
            index = columnStringValues[i].indexOf(",");
            if (index == -1) {
                value = Integer.parseInt(columnStringValues[i]);
                intValues[count++] = (value > 0) ? value : 1;
                continue;
            }
            tokens = new StringTokenizer(columnStringValues[i], ",");
            // Grows just enough for this string's tokens. With {"5","0,7"} the array starts at
            // length 2 and "5" fills slot 0; "0,7" has two tokens and 2 < 1+2, so the array
            // becomes length 3 and ends as {5,1,7}.
            if (intValues.length < count + tokens.countTokens()) {
                // resize
                int[] newIntValues = new int[count + tokens.countTokens()];
                System.arraycopy(intValues, 0, newIntValues, 0, intValues.length);
                intValues = newIntValues;
            }
            while (tokens.hasMoreTokens()) {
                value = Integer.parseInt(tokens.nextToken());
                intValues[count++] = (value > 0) ? value : 1;
            }
        }
        return intValues;
    }
}
