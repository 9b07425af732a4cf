/*
 * Reverses ComponentBuilderHelper's structuring by flattening a Nova of text, field, prompt and
 * variable children back into one token string. flattenStructure visits the children in order, and
 * convertParameter dispatches each one by type to a formatter for that kind. When braces are
 * required, every non-text piece is wrapped in {}. Unknown types and unknown prompt insert values
 * are logged and add nothing, so they do not stop the flattening.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.LogFile;

class DefinitionBuilderHelper implements GenericToolConstants
{
    private static final String DELIM_OPEN = "{";
    private static final String DELIM_CLOSE = "}";
    private static final String PREFIX_PROMPT = "$prompt.";
    private static final String PREFIX_CONVERSION = "CONVERSION";
    private static final String PREFIX_FIELD_NOLIST = "@";
    private static final String PREFIX_FIELD_LIST = "$selected_rows.";
    private static final String PREFIX_VARIABLE = "%";

    String flattenStructure(Nova structuralNova, boolean requireBraces) throws NoSuchItemException
    {
        StringBuffer flatBuffer = new StringBuffer();
        for (int i = 0; i < structuralNova.getNovaCount(); ++i)
        {
            Nova paramComp = structuralNova.getNovaAt(i);
            this.convertParameter(flatBuffer, paramComp, requireBraces);
        }
        return flatBuffer.toString();
    }

    private void convertParameter(StringBuffer flatBuffer, Nova paramComp, boolean requireDelim) throws NoSuchItemException
    {
        StringBuffer convertedComp = new StringBuffer();
        String elemType = paramComp.getType();
        if ("text".equals(elemType))
        {
            // Text data is appended exactly as stored and is never wrapped in braces.
            convertedComp = new StringBuffer((String)paramComp.getProperty("data"));
        }
        else if ("field".equals(elemType))
        {
            convertedComp = this.convertField(paramComp);
        }
        else if ("prompt".equals(elemType))
        {
            convertedComp = this.convertPrompt(paramComp);
        }
        else if ("variable".equals(elemType))
        {
            convertedComp = this.convertVariable(paramComp);
        }
        else
        {
            LogFile.println(new StringBuffer().append("WARNING AbstractNew2OldTransformer.flattenStructure() Unrecognized type: ").append(elemType).toString());
        }
        // An unrecognized type still counts as non-text, so with delimiters required it shows up
        // as "{}".
        if ((requireDelim) && (!("text".equals(elemType))))
        {
            flatBuffer.append("{").append(convertedComp).append("}");
        }
        else
        {
            flatBuffer.append(convertedComp);
        }
    }

    private StringBuffer convertField(Nova structElem) throws NoSuchItemException
    {
        StringBuffer flatBuffer = new StringBuffer();
        String fieldName = (String)structElem.getProperty("name");
        // Only the exact string "false" selects the plain forms; any other value, or a missing
        // property, leads to the CONVERSION(...) form.
        if (Boolean.toString(false).equals(structElem.getProperty("convert")))
        {
            if (Boolean.toString(false).equals(structElem.getProperty("list")))
            {
                flatBuffer.append("@").append(fieldName);
            }
            else
            {
                flatBuffer.append("$selected_rows.").append(fieldName);
            }
        }
        else if (Boolean.toString(false).equals(structElem.getProperty("list")))
        {
            flatBuffer.append("CONVERSION").append("(").append("@").append(fieldName).append(")");
        }
        else
        {
            flatBuffer.append("CONVERSION").append("(").append("$selected_rows.").append(fieldName).append(")");
        }
        return flatBuffer;
    }

    private StringBuffer convertPrompt(Nova structElem) throws NoSuchItemException
    {
        StringBuffer flatBuffer = new StringBuffer();
        String promptName = (String)structElem.getProperty("name");
        String insertValue = (String)structElem.getProperty("insert");
        // "value" gives "$prompt.name" and "label" gives "CONVERSION($prompt.name)"; any other
        // value adds nothing.
        if ("value".equals(insertValue))
        {
            flatBuffer.append("$prompt.").append(promptName);
        }
        else if ("label".equals(insertValue))
        {
            flatBuffer.append("CONVERSION").append("(").append("$prompt.").append(promptName).append(")");
        }
        else
        {
            LogFile.println(new StringBuffer().append("WARNING AbstractNew2OldTransformer.convertPrompt() Unrecognized label value: ").append(insertValue).toString());
        }
        return flatBuffer;
    }

    private StringBuffer convertVariable(Nova structElem) throws NoSuchItemException
    {
        // Appending the property as an Object writes "null" when the name is missing.
        return new StringBuffer("%").append((Object) structElem.getProperty("name"));
    }

    public DefinitionBuilderHelper()
    {
    }
}
