package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.utility.PlatformChecker;

import java.util.HashMap;
import java.util.Map;

/*
 * Converter class to convert Command Line Tool Novas in toolbox Nova into
 * CmdLineTool java objects.
 */
public class CmdLineToolConverter extends ToolConverter
{
    /**
     * Converts an Command Line Tool Nova into a CmdLineTool java object.
     *
     * NOTE: only the <command> Nova matching the local platform is used
     * if there is more than one CommandLine Tool <command> defined!
     */
    public Tool convertTool(Nova toolNova) throws ToolCorruptException
    {
        assert toolNova != null : "toolNova must not be null!";

        // 1. Get the <command> which is compatible with this current platform.
        Nova compNova = null;
        try
        {
            compNova = getToolCompNova(toolNova);
        }
        catch(NoSuchItemException nsie)
        {
            throw new ToolCorruptException(
                "Missing platform property in Command Line tool!");
        }

        if(compNova == null)
          throw new ToolCorruptException(
              "Unable to find Command Line tool for the local platform!");

        // 2. Load executable properties.
        Map propsMap = new HashMap();

        // 2a. enabled
        String propVal = extractBoolean("enabled", compNova);
        propsMap.put("enabled", propVal);

        // 2b. foreach
        propVal = extractBoolean("foreach", compNova);
        propsMap.put("foreach", propVal);

        // 2c. windowforeach
        propVal = extractBoolean("windowforeach", compNova);
        propsMap.put("windowforeach", propVal);

        // 2d. platform
        propVal = extractPlatform(compNova);
        propsMap.put("platform", propVal);

        // 2e. The actual command to execute
        Nova subNova = extractNova("path", compNova);
        propsMap.put("path", subNova);

        // Check if there are any missing/invalid properties.
        checkPropertyErrors();

        // 3. Read in Tool params (params used in this particular proc,
        // not the entire js).
        Map varsMap = new HashMap();
        Map fieldsMap = new HashMap();
        Map promptsMap = new HashMap();
        varsMap    = extractParams(subNova, "variable", varsMap);
        fieldsMap  = extractParams(subNova, "field",    fieldsMap);
        promptsMap = extractParams(subNova, "prompt",   promptsMap);

        return new CmdLineTool(propsMap, varsMap, fieldsMap, promptsMap);
    }


    /**
     * Gets the component (child) Nova of the toolbox Nova which is compatible with
     * the current platform.
     *
     * @param toolNova The toolbox Nova.
     * @return The <command> Nova - will return null if none matches!
     */
    private Nova getToolCompNova(Nova toolNova) throws NoSuchItemException
    {
        assert toolNova != null : "toolNova must not be null!";

        Tool cmdLineTool = null;
        PlatformChecker checker = PlatformChecker.getInstance();
        String localGenericPlatform = checker.
            convertToGenericPlatform(checker.getLocalPlatform());

        for (int i = 0; i < toolNova.getNovaCount(); i++)
        {
            Nova compNova = toolNova.getNovaAt(i);
            assert compNova.getType().equals("command") :
                "Wrong Command Line tool component Nova type!";

            String novaPlatform = (String) compNova.getProperty("platform");
            if (novaPlatform.equals(localGenericPlatform))
            {
                return compNova;
            }
        }

        return null;
    }

    /**
     * Extracts the "platform" property for a <command> Nova.
     * Unsupported or missing platforms are recorded as property errors.
     *
     * @param nova Nova to extact property from.
     * @return String The property value String - empty if it doesn't exist.
     */
    private String extractPlatform(Nova nova)
    {
        String propVal = "";
        try
        {
            propVal = (String) nova.getProperty("platform");
            if (!platformIsSupported(propVal))
                _propsErr.add("platform");
        }
        catch(NoSuchItemException nsie)
        {
            _propsErr.add("platform");
        }

        return propVal;
    }

    /**
     * Tests whether the passed in platform has a Command Line Tool handler.
     *
     * @param platform The String platform.
     * @return Whether the platform has handler for Command Line Tool.
     */
    private boolean platformIsSupported(String platform)
    {
        return PlatformChecker.getInstance().genericPlatformIsSupported(platform);
    }
}
