/*
 * Answers variables taken straight from the request itself: username, datasource and portal, each
 * through its own extractor looked up by variable name.
 */
package com.velvedex.ncw.tools.variable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  * A VariableStore that puts up static VarExtractors to retrieve information
  * relating to the system or the current user state(?)
*/

class StaticVariableStore implements VariableStore {

    protected Map _varExtractors;

    StaticVariableStore() {
      // Holds exactly the three extractors put in below.
      _varExtractors = new HashMap(3);
      _varExtractors.put(
        NCWVariableNames.USERNAME,
        new UsernameExtractor());
      _varExtractors.put(
        NCWVariableNames.DATASOURCE,
        new DatasourceExtractor());
      _varExtractors.put(
        NCWVariableNames.PORTAL,
        new PortalExtractor());
    }

    public NCWVariable getVariable(NCWVarRequest request) {
        String varName = request.getVarName();
        VarExtractor varEx = (VarExtractor)_varExtractors.get(varName);
        if (varEx != null) {
            return varEx.getValue(request);
        }
        // An unknown name gives null, so VariableController can ask the next store.
        return null;
    }

    public List getVariableNames() {
      // Returns a fixed-size snapshot of the three registered names.
      return Arrays.asList(_varExtractors.keySet().toArray());
    }
}
