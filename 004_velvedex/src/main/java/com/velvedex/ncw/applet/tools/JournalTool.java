package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to execute "journal" Nova in toolbox Nova.
 */
class JournalTool extends AbstractTool implements SynchronousTool
{

    /**
     * Constructor.
     *
     * @param propsMap The map of executable's properties.
     *                 Keys include:
     *                 "foreach"
     *                 "url"
     *                 "structure"
     * @param varsMap The map of variables used in the Tool.
     * @param fieldsMap The map of fields used in the Tool.
     * @param promptsMap The map of prompts used in the Tool.
     */
    JournalTool(Map propsMap, Map varsMap, Map fieldsMap, Map promptsMap)
    {
        assert (propsMap != null   &&
                varsMap != null    &&
                fieldsMap != null  &&
                promptsMap != null)     :  "Constructor parameters must" +
                                           " not be null!";

        // Consistency checks.
        assert(propsMap.containsKey("foreach"       ) &&
               propsMap.containsKey("url"           ) &&
               propsMap.containsKey("structure"     )   )
               : "Missing property(s) in JournalTool!";

        _propsMap = propsMap;
        _varsMap = varsMap;
        _fieldsMap = fieldsMap;
        _promptsMap = promptsMap;
    }

    /**
     * Executes tool partially.
     *
     * @return The Map of partially-constructed Nova.
     */
    public Map partialExecute()
    {
        // Construct the journal Nova.
        Map rowsMap = constructCmd();

        assert rowsMap != null;
        return rowsMap;
    }

    /**
     * Not supported for a JournalTool; always throws a RuntimeException.
     */
    public void execute()
    {
        // Execute nothing.
        throw new RuntimeException( "JournalTool::execute - you shouldn't " +
                                    "be calling this method!");
    }

    public void run()
    {
        // Execute nothing.
        throw new RuntimeException( "JournalTool::execute - you shouldn't " +
                                    "be calling this method!");
    }

    /**
     * This is the concrete implementation of the abstract method
     * defined in AbstractTool.
     *
     * Construct journal Nova. For example:
     *
     * Input:
     * --------------------------------------------------------------
     * <journal foreach="true">
     *    <url>
     *       <field name="URL"/>
     *    </url>
     *    <structure type="static">
     *       <text value="Title=ActiveEvents&amp;"/>
     *       <text value="Marker_nm=Select&amp;"/>
     *    </structure>
     * </journal>
     * --------------------------------------------------------------
     *
     * Output:
     * --------------------------------------------------------------
     * <row serial="0">
     *    <journal>
     *       <text value="Title=ActiveEvents&amp;Marker_nm=Select&amp;"/>
     *    </journal>
     * </row>
     * --------------------------------------------------------------
     *
     *
     * @return Map A map of partially-completed row Nova,
     *             key'd on row serials.
     */
    protected Map constructCmd()
    {
        Nova structNova = (Nova)_propsMap.get("structure");
        assert structNova != null : "structNova must not be null!";

        Map cmdMap = new HashMap();

        String[] serials = getSerials();

        try
        {
            // For each row, do the param substitutions.
            for(int i = 0; i < serials.length; i++)
            {
                String serial = serials[i];

                // A. Construct partial command string from <structure>.
                StringBuffer cmdStr = new StringBuffer();
                for(int j = 0; j < structNova.getNovaCount(); j++)
                {
                    Nova nova = structNova.getNovaAt(j);
                    cmdStr.append(getCmdPart(nova, serial));
                }

                // B. Put the resolved <row> Nova as part of the final Nova.
                Nova rowNova = createRowExecNova(cmdStr.toString(), serial);
                cmdMap.put(serial, rowNova);
            }
        }
        catch(NoSuchItemException nsie)
        {
            throw new RuntimeException("JournalTool::constructCmd - " +
                                       "missing item", nsie);
        }

        return cmdMap;
    }

    /**
     * Creates the skeleton of the journal execution Nova.
     *
     * @param cmdStr The command string formed from the Nova's in <structure>.
     * @param serial The serial of the row.
     * @return The created "row" Nova.
     */
    private Nova createRowExecNova(String cmdStr, String serial)
    {
        assert cmdStr != null && serial != null : "cmdStr and serial must not be null!";

        // Create "row" Nova.
        Nova rowNova = new Nova("row");
        rowNova.setProperty("serial", serial);

        // Create "journal" Nova.
        Nova journalNova = new Nova("journal");

        // Create "text" Nova.
        Nova textNova = new Nova("text");
        textNova.setProperty("value", cmdStr);

        // Add the Nova's.
        journalNova.addNova(textNova);
        rowNova.addNova(journalNova);

        return rowNova;
    }

    /*
     * Assemble and return a portion of the command string by querying the
     * passed in Nova.
     *
     * @param nova The processed Nova.
     * @param currSerial The current row.
     *
     * @return The command string.
     */
    private String getCmdPart(Nova nova, String currSerial)
        throws NoSuchItemException
    {
        String novaType = nova.getType();
        String paramStr = "";

        if(novaType.equals("text"))               // <text>
        {
            paramStr = getText(nova);
        }
        else if(novaType.equals("variable"))      // <variable>
        {
            paramStr = getVar(nova);
        }
        else if(novaType.equals("field"))         // <field>
        {
            paramStr = getField(nova, currSerial, true);
        }
        else if(novaType.equals("prompt"))        // <prompt>
        {
            paramStr = getPrompt(nova);
        }

        assert paramStr != null : "paramStr must not be null!";

        return paramStr;
    }

    /**
     * Implementation of abstract method.
     *
     * @return The Map of properties.
     */
    protected Map getPropsMap()
    {
        return _propsMap;
    }
}
