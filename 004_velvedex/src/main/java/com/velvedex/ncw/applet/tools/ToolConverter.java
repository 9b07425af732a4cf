package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaNavigator;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jaxen.JaxenException;
import org.jaxen.XPath;

/**
 * Instantiates a suitable <code>Tool</code> type given a particular type of
 * tool <code>Nova</code>. It will also set up default/resolved values for
 * "default" properties/properties for which no values are explicitly defined
 * in the tool.
 *
 *
 */
public abstract class ToolConverter {

  /** Check for errors when fetching properties. */
  protected Collection _propsErr = new ArrayList();

  //  Methods:

  public abstract Tool convertTool(Nova toolNova) throws ToolCorruptException;

  /**
   * Returns the String value of a named property in a <code>Nova</code>
   * representation of a particular tool.
   *
   * @param propName <code>String</code> name of the property to be retrieved.
   * @param nova <code>Nova</code> instance from which the property is being
   * retrieved.
   * @return <code>String</code> value of the property.
   *
   */
  protected String extractString(String propName, Nova nova) {
    assert propName != null: "propName must not be null!";
    assert nova != null: "nova must not be null!";

    // When the property is missing, the empty string is returned and the name is queued for
    // checkPropertyErrors.
    String propVal = "";
    try {
      propVal = (String) nova.getProperty(propName);
    }
    catch (NoSuchItemException nsie) {
      ClientLogger.logException(nsie);
      _propsErr.add(propName);
    }
    return propVal;
  }

  /**
   * Returns the BOOLEAN value of a named property in a <code>Nova</code>
   * representation of a particular tool.
   *
   * @param propName <code>String</code> name of the property to be retrieved.
   * @param nova <code>Nova</code> instance from which the property is being
   * retrieved.
   * @return <code>String</code> value of the property.
   *
   */
  protected String extractBoolean(String propName, Nova nova) {
    assert propName != null: "propName must not be null!";
    assert nova != null: "nova must not be null!";

    String propVal = "";
    try {
      // A non-String property value makes this cast throw ClassCastException, which is not caught
      // here.
      propVal = (String) nova.getProperty(propName);
      //  Check for valid boolean value (ignoring letter case)
      if (!(propVal.toLowerCase().equals("true")) &&
          !(propVal.toLowerCase().equals("false"))) {
        _propsErr.add(propName);
      }
    }
    catch (NoSuchItemException nsie) {
      ClientLogger.logException(nsie);
      _propsErr.add(propName);
    }
    return propVal;
  }

  /**
   * Returns the <code>Nova</code> object representing the named structure
   * exists within the <code>Nova</code> representation of a particular tool.
   *
   * @param novaName <code>String</code> name of the <code>Nova</code> object
   * to be extracted.
   * @param nova <code>Nova</code> instance from which the <code>Nova</code>
   * object is being extracted.
   * @return <code>Nova</code> object found, or an empty <code>Nova</code>
   * instance if no corresponding object could be found.
   *
   */
  protected Nova extractNova(String novaName, Nova nova) {
    assert novaName != null: "novaName must not be null!";
    assert nova != null: "nova must not be null!";

    Nova namedNova = null;
    List novaList = nova.getChildrenByName(novaName);

    // Both zero and multiple matches count as errors, so a duplicated structure child is rejected
    // rather than the first one being taken.
    if (novaList.size() != 1) {
      _propsErr.add(novaName);
      // This empty Nova only lets the caller keep going until checkPropertyErrors throws.
      namedNova = new Nova();
    }
    else {
      namedNova = (Nova) novaList.get(0);
    }

    return namedNova;
  }

  /**
   * Checks for errors when extracting properties; if there are problems with
   * any properties, a <code>ToolCorruptException</code> will be thrown.
   *
   * @throws ToolCorruptException if there are any errors in the extraction of
   * simple (ie. non-<code>Nova</code>) type tool properties.
   *
   */
  protected void checkPropertyErrors() throws ToolCorruptException {
    if (!_propsErr.isEmpty()) {
      String errorMsg = "Errors in tool properties: ";
      Iterator it = _propsErr.iterator();

      while (it.hasNext()) {
        // For example, the errors [foreach, url] build "Errors in tool properties: foreach, url,
        // ", and the trailing two characters are removed below.
        errorMsg += (String)it.next() + ", ";
      }
      //  Drop the trailing ", " separator.
      errorMsg = errorMsg.substring(0, errorMsg.length()
                 - 2);

      throw new ToolCorruptException(errorMsg);
    }
  }


    /**
     * Creates a <code>HashMap</code> structure which contains all the parameters
     * (variable/field/prompt) defined within an input <code>Nova</code>
     * instance, indexed by their unique parameter name.
     *
     * @param nova <code>Nova</code> instance to be examined.
     * @param paramType <code>String</code> name of the parameter type (eg.
     * "variable", "attribute").
     * @param map <code>Map</code> structure which maintains a map of parameter
     * names (keys) and their corresponding <code>Set</code> objects (value),
     * which contain the names of the parent parameters (eg. the field from
     * which a variable is defined).
     * @return <code>HashMap</code> object containing all parameters of the
     * requested type.
     *
     */
    protected Map extractParams(Nova nova, String paramType, Map map) {
        // VAR and PROMPT are compared by reference and only FIELD uses equals, so callers must
        // pass the ToolConstants fields themselves.
        assert (paramType == ToolConstants.VAR_PARAM_TYPE) || (ToolConstants.FIELD_PARAM_TYPE.equals(paramType))
               || (paramType == ToolConstants.PROMPT_PARAM_TYPE);

        String paramName = "";
        List paramsList = extractParamsList(paramType, nova);
        Iterator it = paramsList.iterator();
        Nova paramNova = null;
        Set propNovaSet = null;

        while (it.hasNext()) {
            paramNova = (Nova) it.next();
            // A parameter without a name is grouped under the empty string key.
            paramName = this.extractParamNovaName(paramNova);

            //  If variable name exists in list, get it
            if (!map.containsKey(paramName)) {
                propNovaSet = new HashSet();
            } else {
                propNovaSet = (Set) map.get(paramName);
            }

            // Every parameter found records the type of the searched root Nova, not the
            // parameter's own parent, so each set usually holds that single type.
            propNovaSet.add(nova.getType());
            map.put(paramName, propNovaSet);
        }

        return map;
    }

  /**
   * Creates a list containing all nova type objects found in a
   * <code>Nova</code> instance with the specified <code>paramType</code> nova
   * object name.
   *
   * @param paramType <code>String</code> name of the nova objects to be
   * extracted.
   * @param nova <code>Nova</code> object to be examined.
   * @return <code>List</code> of <code>Nova</code> type objects found.
   *
   */
  private List extractParamsList(String paramType, Nova nova) {
    assert nova != null: "nova must not be null!";

    NovaNavigator navigator = NovaNavigator.getInstance();
    List paramsList;

    try {
      // The "//" prefix matches descendants at any depth below the Nova, not only its direct
      // children.
      XPath paramsXPath = navigator.parseXPath("//" + paramType);
      paramsList = (List) paramsXPath.evaluate(nova);
    }
    catch (JaxenException je) {
      ClientLogger.logException(je);
      // When the XPath fails, an empty list is returned, so the tool simply has no parameters of
      // this type.
      paramsList = new ArrayList();
    }

    //  Confirm all elements in the paramsList are of type Nova.
    if ((paramsList != null) && !paramsList.isEmpty()) {
      // The element type check only runs when assertions are enabled; otherwise the casts in
      // extractParams are what surface any bad element.
      assert listElemIsNova(paramsList): "Non-Nova elements in varsList!";
    }

    return paramsList;
  }


  /**
   * Ensures that all elements in a <code>List</code> are of type
   * <code>Nova</code>.
   *
   * @param list <code>List</code> whose elements are to be checked.
   * @return true if all elements are type Nova; otherwise, false.
   *
   */
  private boolean listElemIsNova(List list) {
    assert list != null: "null list!";
    Iterator it = list.iterator();

    while (it.hasNext()) {
      if (!(it.next() instanceof Nova)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Extracts the name attribute of the passed <code>Nova</code> object, if it
   * has one; otherwise, it will return an empty String.
   *
   * @param paramNova Nova object containing the name attribute.
   * @return the contents of the name attribute.
   *
   */
  private String extractParamNovaName(Nova paramNova) {
    assert paramNova != null: "paramNova must not be null!";

    String paramName = "";
    try {
      // This reads the literal "name", which matches ToolConstants.PARAM_NAME_PROP.
      paramName = (String) paramNova.getProperty("name");
    }
    catch (NoSuchItemException nsie) {
      ClientLogger.logException(nsie);
    }

    return paramName;
  }

}
