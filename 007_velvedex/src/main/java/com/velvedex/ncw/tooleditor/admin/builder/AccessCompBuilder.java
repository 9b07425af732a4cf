package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;

/**
 * An object that knows how to build an <code>access</code>
 * component Nova from Cherokee-style tool definition
 *
 */
public class AccessCompBuilder implements ComponentBuilder, AccessCriteriaConstants {

  /**
   * Construct a new, populated access component from the specified
   * cherokee tool definition
   *
   */
  public void buildComponent(ToolDefinition toolDef, Nova saveTool) {

    // Create the access Nova
    Nova accessNova = new Nova("access");
    
    // Create the osfield criteria
    Nova osFieldCriteria = new Nova("osfield");
    // The osfield and security containers are always added, even when nothing is selected, so the
    // access Nova always has exactly these two children in this order.
    accessNova.addNova(osFieldCriteria);

    // An empty selection leaves the container with no criterion child; the reading side turns that
    // into an empty selected list.
    populateCriterion(osFieldCriteria, "Class",
                      toolDef.getAccessClassesSelHilited());

    // Create the security criteria
    Nova securityCriteria = new Nova("security");
    accessNova.addNova(securityCriteria);
    
    populateCriterion(securityCriteria, "Group",
                      toolDef.getAccessGroupsSelHilited());

    // The access Nova is attached only after both criteria are filled in.
    saveTool.addNova(accessNova);
  }

  /**
   *
   * @param criteriaContainer The component Nova for a criteria
   * @param criterionName The criterion name (i.e. Class, Group)
   * @param criterionValues The selected values of the criterion
   */
  private void populateCriterion(Nova criteriaContainer,
                                 String criterionName,
                                 String[] criterionValues) {

    // Don't do anything if no criterion values have been selected
    if (criterionValues.length < 1) {
      return;
    }
    
    // One criterion node per container, holding one equals child per selected value.
    Nova criterionNode = new Nova("criterion");
    criterionNode.setProperty("name", criterionName);
    criteriaContainer.addNova(criterionNode);

    // Add an equals Nova for each selected value
    for (int i = 0; i < criterionValues.length; i++) {
      Nova equalsOp = new Nova("equals");
      equalsOp.setProperty("value", criterionValues[i]);
      criterionNode.addNova(equalsOp);
    }
  }
}
