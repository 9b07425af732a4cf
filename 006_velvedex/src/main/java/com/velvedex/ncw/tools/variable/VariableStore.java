package com.velvedex.ncw.tools.variable;

import java.util.List;

/**
  * A VariableStore is a storage location containing several VarExtractors.
*/

interface VariableStore
{

  /**
   * Get a Variable by name.
   */
  public NCWVariable getVariable(NCWVarRequest request);

  /**
   * Get all variable names that are supported.
   */
  public List getVariableNames();
}
