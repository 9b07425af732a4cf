package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.Nova;

import java.util.HashMap;
import java.util.Map;

/*
 * Converter class to convert "journal" Nova in toolbox Nova into
 * JournalTool java object.
 */
public class JournalToolConverter extends ToolConverter
{
    public JournalToolConverter()
    {
    }

    /**
     * Converts an "journal" Nova into a JournalTool java object.
     */
    public Tool convertTool(Nova toolNova) throws ToolCorruptException
    {
        assert toolNova != null : "toolNova must not be null!";

        // 1. Load executable properties.
        Map propsMap = new HashMap();

        // 1a. foreach
        String propVal = extractBoolean("foreach", toolNova);
        propsMap.put("foreach", propVal);

        // 1b. url
        propVal = extractString("url", toolNova);
        propsMap.put("url", propVal);

        // 1c. The structure to execute
        Nova subNova = extractNova("structure", toolNova);
        propsMap.put("structure", subNova);

        // Check if there are any missing/invalid properties.
        checkPropertyErrors();

        // 2. Read in Tool params (params used in this particular proc,
        // not the entire js).
        Map varsMap = new HashMap();
        Map fieldsMap = new HashMap();
        Map promptsMap = new HashMap();
        varsMap    = extractParams(subNova, "variable", varsMap);
        fieldsMap  = extractParams(subNova, "field",    fieldsMap);
        promptsMap = extractParams(subNova, "prompt",   promptsMap);

        return new JournalTool(propsMap,
                             varsMap,
                             fieldsMap,
                             promptsMap);
    }
}
