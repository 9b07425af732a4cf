/*
 * Answers the "username" and "datasource" variables from the request alone, using extractors that
 * need no data source config.
 */
package com.velvedex.ncw.tools.variable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StaticVariableStore
  implements VariableStore
{
  protected Map _varExtractors = new HashMap(17);

  StaticVariableStore()
  {
    _varExtractors.put("username", new UsernameExtractor());
    _varExtractors.put("datasource", new DatasourceExtractor());
  }

  /**
   * Returns null for any other variable name.
   */
  public NCWVariable getVariable(NCWVarRequest request)
  {
    String varName = request.getVarName();
    VarExtractor varEx = (VarExtractor)_varExtractors.get(varName);

    if (varEx != null) {
      return varEx.getValue(request);
    }

    return null;
  }

  public List getVariableNames()
  {
    return Arrays.asList(_varExtractors.keySet().toArray());
  }
}
