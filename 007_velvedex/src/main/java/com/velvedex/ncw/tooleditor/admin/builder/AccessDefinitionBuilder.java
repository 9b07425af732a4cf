package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;
import com.velvedex.wave.utility.LogFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Initializes the supplied ToolDefinition with information
 * from an access component Nova
 *
 */
public class AccessDefinitionBuilder implements DisplayDefinitionBuilder,
                                                AccessCriteriaConstants {

  /**
   *
   * @param toolComp An access component
   * @param toolDef The Cherokee-style definition to be populated with
   *    data from the taskComponent
   */
  public void buildDefinition(Nova toolComp, ToolDefinition toolDef)
    throws ToolEditorException {

    // Check if the supplied component Nova is a valid access component
    if (!isValidAccessComp(toolComp)) {
      // A null, non-access or childless component is rejected before any part of the tool
      // definition is changed.
      throw new ToolEditorException("Invalid Access component Nova:\n" +
                                    toolComp);
    }

    try {

      Nova criteria;
      String criteriaType;
    
      // Check each criteria, and extract relevant information
      for (int i = 0; i < toolComp.getNovaCount(); i++) {
        // Children are handled in document order; a repeated osfield or security criteria
        // overwrites the earlier result.
        criteria = toolComp.getNovaAt(i);
        criteriaType = criteria.getType();
      
        if ("osfield".equals(criteriaType)) {
          processOSField(criteria, toolDef);
        } else if ("security".equals(criteriaType)) {
          processSecurity(criteria, toolDef);
        } else {
          // Unknown criteria types are logged and skipped rather than failing the whole build.
          LogFile.println("WARNING AccessDefinitionBuilder" +
                          ".buildDefinition() Unrecognized access " +
                          "criteria: " + criteriaType);
        }
      }
    }  catch (NoSuchItemException nsie) {
      // Item lookup failures are wrapped so callers deal with only one exception type.
      throw new ToolEditorException(nsie);
    }
  }

  private void processSecurity(Nova secCriteria,
                               ToolDefinition toolDef)
    throws NoSuchItemException {

    // Check that a security criteria has been supplied
    if (secCriteria.getNovaCount() < 1) {
      // An empty security container means no groups are selected, so the selection is cleared
      // rather than left as it was.
      toolDef.setAccessGroupsSelected(new ArrayList());
      return;
    }

    // Only the first criterion is read; any further criterion children are ignored.
    Nova criterion = secCriteria.getNovaAt(0);

    // Check that a criterion exists with the name "Group"
    if (!"criterion".equals(criterion.getType()) ||
        !("Group".equals(criterion.getProperty("name")))) {
  
      // A first child that is not a criterion named Group clears the selection instead of
      // throwing.
      LogFile.println("WARNING AccessDefinitionBuilder" +
                      ".processSecurity() Unrecognized security access criterion:\n" +
                      criterion);

      toolDef.setAccessGroupsSelected(new ArrayList());
      return;
    }

    // Build the collection of selected values
    Collection groups = new HashSet();
    for (int i = 0; i < criterion.getNovaCount(); i++) {
      groups.add(criterion.getNovaAt(i).getProperty("value"));
    }

    // Set the selected Groups on the supplied tool definition
    toolDef.setAccessGroupsSelected(groups);
  }

  private void processOSField(Nova osCriteria,
                              ToolDefinition toolDef)
    throws NoSuchItemException {

    // Check that an osfield criteria has been supplied
    if (osCriteria.getNovaCount() < 1) {
      // An empty osfield container means no classes are selected, so the selection is cleared.
      toolDef.setAccessClassesSelected(new ArrayList());
      return;
    }

    // Only the first criterion is read; the rest are ignored.
    Nova criterion = osCriteria.getNovaAt(0);

    // Check that a criterion exists with the name "Class"
    if (!"criterion".equals(criterion.getType()) ||
        !("Class".equals(criterion.getProperty("name")))) {

      LogFile.println("WARNING AccessDefinitionBuilder" +
                      ".processSecurity() Unrecognized osfield access criterion:\n" +
                      criterion);

      toolDef.setAccessClassesSelected(new ArrayList());
      return;
    }

    // Build the collection of selected values
    Collection classes = new HashSet();
    for (int i = 0; i < criterion.getNovaCount(); i++) {
      classes.add(criterion.getNovaAt(i).getProperty("value"));
    }

    // Set the selected Classes on the supplied tool definition
    toolDef.setAccessClassesSelected(classes);
  }

  /**
   *
   * @return true if the supplied Nova has the following properties:
   *     - is of the type "access"
   *     - contains at least one criteria
   * @param accessComp A component Nova
   */
  private boolean isValidAccessComp(Nova accessComp) {
    if (accessComp == null) {
      return false;
    }

    // Check the if the component Nova has the right tag name
    if (!"access".equals(accessComp.getType()) ||
        (accessComp.getNovaCount() < 1)) {

      return false;
    }

    return true;
  }
}
