package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.Nova;

import java.util.HashMap;
import java.util.Map;

/**
 * This class acts as the "Tool factory", instantiating an SqlTool.
 *
 *
 */
public class SqlToolConverter extends ToolConverter {

  /**
   * Converts an SQL tool's Nova representation to a <code>SqlTool</code>
   * instance.
   *
   * @param toolNova <code>Nova</code> repesentation of the tool being
   *                    converted.
   * @return <code>Tool</code> instance.
   * @throws ToolCorruptException if any tool property contents is non-
   * existant, or invalid (in the case of non-String type properties).
   */
  public Tool convertTool(Nova toolNova) throws ToolCorruptException {
    assert toolNova != null: "toolNova must not be null!";

    // The property checks that follow record failures in the inherited error list instead of
    // throwing, so all of them run before checkPropertyErrors reports them together.
    Map propsMap = new HashMap();

    String propVal = extractBoolean(ToolConstants.FOREACH_PROP,toolNova);
    propsMap.put(ToolConstants.FOREACH_PROP, propVal);
    propVal = extractString(ToolConstants.URL_PROP,toolNova);
    propsMap.put(ToolConstants.URL_PROP, propVal);

    Nova subNova = extractNova(ToolConstants.STRUCTURE_NOVA, toolNova);
    propsMap.put(ToolConstants.STRUCTURE_NOVA, subNova);

    // This must come after every extract call and before subNova is used, because a missing
    // structure yields an empty Nova that would silently produce empty parameter maps.
    checkPropertyErrors();

    Map varsMap = new HashMap();
    Map fieldsMap = new HashMap();
    Map promptsMap = new HashMap();

    // The three maps are filled independently, and each parameter name maps to the set of parent
    // types it appears under.
    varsMap = extractParams(subNova, ToolConstants.VAR_PARAM_TYPE, varsMap);
    fieldsMap = extractParams(subNova,ToolConstants.FIELD_PARAM_TYPE,fieldsMap);
    promptsMap = extractParams(subNova,ToolConstants.PROMPT_PARAM_TYPE,promptsMap);

    return new SqlTool(propsMap, varsMap, fieldsMap, promptsMap);
  }

}
