package com.velvedex.ncw.entity;

import com.velvedex.ncw.NCWException;
import com.velvedex.ncw.i18n.NCWTranslator;

import java.text.MessageFormat;

/**

* The NCWMetric class represents the "calculation" used to describe the condition of
* an individual NCWEntity.  NCWMetric involves 2 elements:
*   1) A field, which must be present in some way in the underlying data source of
*      the entity in question.
*   2) An operator (such as Sum, Maximum, etc.) which should be performed on the values
*      of the field.
* The metric string produced can simply be appended to a SELECT, with the WHERE
* clause and FROM clause tails added by the caller.  The string has the syntax
*
* <operator>(fieldname)
*
* So an example of a metric string would be
*
* Sum(Severity)
*
*/
public class NCWMetric
{
  
  /**
   * Defaults apply until a setter is given a non-null value; null arguments leave the current
   * value in place.
   */
  protected String _label = "Metric";
  protected String _condition = "Average";
  protected String _fieldName = "Severity";
  /**
   * Stays empty until setCondition or setFieldName runs, because the constructor does not build
   * it.
   */
  protected String _sqlSegment = "";

  //format argument {0}: operator
  //format argument {1}: fieldname
  protected final static String _SQLBASE = " {0}({1}) ";

  protected static String _ILLEGAL_CONDITION_MSG =
    "Attempt to set illegal metric condition {0}. Using default 'Average'";

  /**
   * Matching is case sensitive, so "sum" is rejected and replaced by "Average".
   */
  protected static String[] _legalConditions =
  {
    "Sum",
    "Count",
    "Average",
    "Maximum",
    "Minimum"
  };


  public NCWMetric()
  {
    
  }
  /**
   * Sets the metric's String label.  The string is used to help visually represent
   * the ncwmetric within a client device.
   */
  public void setLabel(String label)
  {
    _label = ((label == null) ? _label : label);
  }

  /**
   * Returns the Label for an NCWMetric.  Label is used only for visual
   * representation of the metric within a client device.
   */
  public String getLabel()
  {
    return _label;
  }
  
  /**
   * With a translator, the current label is passed to the "monitor.metric.label" key; with null,
   * the raw label is returned.
   */
  public String getLabel(NCWTranslator translator)
  {
	  String label = getLabel();
	  if (translator != null)
	  {
		  label = translator.str("monitor.metric.label", label);
	  }
	  
	  return label;
  }

  /**
   * Sets the metric's condition.  Must be one of the legal conditions, otherwise
   * the default 'Average' is used.
   */
  public void setCondition(String condition)
  {
    // An unknown condition is replaced by "Average" and the stack trace printed, so this method
    // never throws for a bad name.
    _condition = ((condition == null) ? _condition : condition);
    
    try
    {
      validateCondition(_condition);
    }
    catch (NCWException nce)
    {
      nce.printStackTrace();
      _condition = "Average";
    }
    
    // Rebuilt here so the segment always follows the latest condition and field name.
    buildSQLSegment();
  }

  /**
   * Returns the current metric condition, used for the formation of the metric
   * SQL string.
   */
  public String getCondition()
  {
    return _condition;
  }

  /**
   * Sets the name of the NCWMetric's data field.  This field can be any element
   * that can appear in a typical database where-clause.
   */
  public void setFieldName(String fieldName) throws NullPointerException
  {
    _fieldName = ((fieldName == null) ? _fieldName : fieldName);
    
    buildSQLSegment();

  }

  /**
   * Returns the name of the NCWMetric's data field.  This field can be any element
   * that can appear in a typical database where-clause.
   */
  public String getFieldName()
  {
    return _fieldName;
  }

  /**
   * Returns the SQL segment built from the metric, similar to that described in the
   * main class documentation.
   */
  public String getSQLSegment()
  {
    return _sqlSegment;
  }

  /**
   * Builds the SQL string containing the metric segment.
   */
  protected void buildSQLSegment()
  {
    Object[] args = new Object[]
    {
      getCondition(),
      getFieldName()
    };

    // For "Sum" and "Severity" this gives " Sum(Severity) ", with spaces on both sides so it can
    // be joined into a SELECT.
    _sqlSegment = MessageFormat.format(_SQLBASE, args);
  }


  /**
   * Validates an attempt to set the NCWMetric condition.  Throws NCWException
   * if the condition is not known.
   */
  protected void validateCondition(String condition) throws NCWException
  {
    for (int i = 0; i < _legalConditions.length; i++)
    {
      if (_legalConditions[i].equals(condition))
      {
        return;
      }
    }

    Object[] params = new Object[]
    {
      condition
    };

    throw new NCWException(MessageFormat.format(_ILLEGAL_CONDITION_MSG, params));  
  }

}
