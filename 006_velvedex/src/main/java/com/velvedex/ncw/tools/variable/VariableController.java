/*
 * Routes each variable request through an ordered list of variable stores and returns the first
 * answer. The list is built once, when the shared instance is first requested. The static store is
 * asked before the datasource store, so if both ever register the same name, the request-based
 * value wins.
 */
package com.velvedex.ncw.tools.variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The singleton class which controls access to the tool variables.
 */

public class VariableController
{

    private static VariableController _INSTANCE;

    protected List _varSources;

    private VariableController()
    {
        _varSources = new ArrayList(7);
        _varSources.add(new StaticVariableStore());
        _varSources.add(new DSVariableStore());
    }

    /** 
     * Searches the registered VariableStore's for a variable.
     */
    public NCWVariable getVariable(NCWVarRequest request)
    {
        assert request != null;

        NCWVariable ncwVar = null;
        Iterator stores = _varSources.iterator();
        // Stops at the first non-null result, and returns null when no store knows the name or its
        // datasource.
        while (stores.hasNext() && ncwVar == null)
        {
            VariableStore store = (VariableStore) stores.next();
            ncwVar = store.getVariable(request);
        }
        return ncwVar;
    }

    /**
     * Get all variable names (ie: "username") that are supported.
     */

    public List getVariableNames()
    {
        List varNames = new ArrayList(17);
        Iterator stores = _varSources.iterator();
        while (stores.hasNext())
        {
            VariableStore store = (VariableStore) stores.next();
            // Names are joined in store order with no deduplication.
            varNames.addAll(store.getVariableNames());
        }
        return varNames;
    }

    public static final synchronized VariableController getInstance()
    {
        if (_INSTANCE == null)
            _INSTANCE = new VariableController();
        return _INSTANCE;
    }
}
