package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.LogFile;

/**
 * Abstract class to allow Wave converters for new-style components to
 * provide common functionality.
 * <p>
 * This includes the algorithms for mapping new parameter structures
 * to the base-level parameter format used in the old releases.
 * This algorithm effectively (i.e. loses any structure to) "flattens"
 * the new parameter structure.
 * <p>
 * @see New2OldTransformer
 */
abstract class AbstractNew2OldTransformer
  implements New2OldTransformer
{
  /** Holds extra state gathered during transformation. */
  private TransformerExtData _extData;

  /**
   * Flattens a structured parameter into a base-level
   * String parameter. It is assumed that all parameters
   * are embedded within a single Nova.
   * <p>
   * @param structuralNova The Nova containing the structure.
   * @param requireBraces Whether fields/prompts should be enclosed in
   *        braces.
   * @return A String containing a flattened parameter.
   */
  protected String flattenStructure(Nova structuralNova,
                                  boolean requireBraces)
    throws NoSuchItemException
  {
    StringBuffer flatBuffer = new StringBuffer();

    for(int i=0;i<structuralNova.getNovaCount();i++)
    {
      Nova paramComp = structuralNova.getNovaAt(i);

      convertParameter(flatBuffer,paramComp,requireBraces);
    } // for

    return flatBuffer.toString();
  } // flattenStructure

  protected void setExtData(TransformerExtData extData)
  {
    _extData = extData;
  } // setExtData

  /**
   * Converts a parameter component and appends it to the flattened buffer.
   */
  protected void convertParameter(StringBuffer flatBuffer,
                                Nova paramComp,
                                boolean requireDelim)
    throws NoSuchItemException
  {
    StringBuffer convertedComp = new StringBuffer();
    String elemType = (String)paramComp.getType();

    if( "text".equals(elemType) )
    {
      convertedComp = new StringBuffer((String)paramComp.getProperty("data"));
    } // if

    else if( "field".equals(elemType) )
    {
      convertedComp = convertField(paramComp);
    } // else if

    else if( "prompt".equals(elemType) )
    {
      convertedComp = convertPrompt(paramComp);
    } // else if

    else if( "variable".equals(elemType) )
    {
      convertedComp = convertVariable(paramComp);
    } // else if

    else
    {
      LogFile.println("WARNING AbstractNew2OldTransformer.flattenStructure() " +
                      "Unrecognized type: " + elemType);
    }

    if( requireDelim && (!("text".equals(elemType))) )
      flatBuffer.append("{").append(convertedComp).append("}");
    else
      flatBuffer.append(convertedComp);
  } // convertParameter

  protected StringBuffer convertVariable(Nova structElem)
    throws NoSuchItemException
  {
    return new StringBuffer("%").append(structElem.getProperty("name"));
  } // convertVariable

  protected StringBuffer convertPrompt(Nova structElem)
    throws NoSuchItemException
  {
    StringBuffer flatBuffer = new StringBuffer(); 
    String promptName = (String)structElem.getProperty("name");

    // Remember we've got at least one prompt...
    if( _extData != null )
      _extData.addPromptName(promptName);

    String insertValue = (String)structElem.getProperty("insert");

    if( "value".equals(insertValue) )
      flatBuffer.append("$prompt.").append(promptName);
    else if( "label".equals(insertValue) )
      flatBuffer.append("CONVERSION").append("(").
                 append("$prompt.").append(promptName).append(")");
    else
    {
      LogFile.println("WARNING AbstractNew2OldTransformer.convertPrompt() " +
                      "Unrecognized label value: " + insertValue);
    }

    return flatBuffer;
  } // convertPrompt

  /**
   * Generate an explicitly converted field reference, except where
   * the convert attribute has been set to false.
   */
  protected StringBuffer convertField(Nova structElem)
    throws NoSuchItemException
  {
    StringBuffer flatBuffer = new StringBuffer(); 
    String fieldName = (String)structElem.getProperty("name");

    if( Boolean.toString(false).equals(structElem.getProperty("convert")) )
    {
      if( Boolean.toString(false).equals(structElem.getProperty("list")) )
      {
        flatBuffer.append("@").append(fieldName);
      } // if

      else
      {
        flatBuffer.append("$selected_rows.").append(fieldName);
      } // else
    } // if

    else
    {
      if( Boolean.toString(false).equals(structElem.getProperty("list")) )
      {
        flatBuffer.append("CONVERSION").append("(").
                  append("@").append(fieldName).append(")");
      } // if

      else
      {
        flatBuffer.append("CONVERSION").append("(").
                  append("$selected_rows.").append(fieldName).append(")");
      } // else
    } // else

    return flatBuffer;
  } // convertField
} // AbstractNew2OldTransformer
