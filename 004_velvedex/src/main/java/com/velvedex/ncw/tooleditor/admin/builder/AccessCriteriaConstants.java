package com.velvedex.ncw.tooleditor.admin.builder;

/**
 * Element and attribute names for access criteria. A criterion's name property takes
 * CRITERION_NAME_CLASS_VALUE or CRITERION_NAME_GROUP_VALUE, compared against an equals node's
 * value.
 */
public interface AccessCriteriaConstants {

    /** The name of the access node. */
    String ACCESS_NODE = "access";

    /** The name of the osfield node. */
    String OSFIELD_NODE = "osfield";

    /** The name of the <code>criterion</code> node. */
    String CRITERION_NODE = "criterion";

    /** The name of the <code>criterion</code> node's name property. */
    String CRITERION_NAME_PROP = "name";

    /** The 'Class' value for the name property of a criterion. */
    String CRITERION_NAME_CLASS_VALUE = "Class";

    /** The 'Group' value for the name property of a criterion. */
    String CRITERION_NAME_GROUP_VALUE = "Group";

    String EQUALS_NODE = "equals";

    String EQUALS_VALUE_PROP = "value";

    String SECURITY_NODE = "security";

}
