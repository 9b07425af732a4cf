package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;

/**
 * One sort_element of a query_element: the field, the action applied to it ("select" or an
 * aggregate such as "count"), the name the result is selected as, and the order (asc or desc).
 * A missing attribute is null.
 */
public class SortEntry {

    protected String _field = null;
    protected String _action = null;
    protected String _as = null;
    protected String _order = null;

    public SortEntry(Nova sortElement) {
        _field = getNovaProperty(sortElement, "fieldName");
        _action = getNovaProperty(sortElement, "action");
        _as = getNovaProperty(sortElement, "as");
        _order = getNovaProperty(sortElement, "order");
    }

    protected String getNovaProperty(Nova nova, String property) {
        try {
            return (String)nova.getProperty(property);
        } catch (Throwable Th) {
            return null;
        }
    }

    public String getField() {
        return _field;
    }

    public String getAction() {
        return _action;
    }

    public String getAs() {
        return _as;
    }

    public String getOrder() {
        return _order;
    }
}
