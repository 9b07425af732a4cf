package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to execute an SQL tool <procedure> Nova in toolbox Nova.
 */
class SqlTool extends AbstractTool implements SynchronousTool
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
    SqlTool(Map propsMap, Map varsMap, Map fieldsMap, Map promptsMap)
    {
        assert (propsMap != null   &&
                varsMap != null    &&
                fieldsMap != null  &&
                promptsMap != null)     :  "Constructor parameters must" +
                                           " not be null!";
        assert(propsMap.containsKey("foreach"   ) &&
               propsMap.containsKey("url"       ) &&
               propsMap.containsKey("structure" )   )
               : "Missing property in SqlTool!";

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
        // Construct the sql Nova.
        Map rowsMap = constructCmd();

        assert rowsMap != null;
        return rowsMap;
    }

    public void execute()
    {
        // Execute nothing.
        throw new RuntimeException( "SqlTool::execute - you shouldn't " +
                                    "be calling this method!");
    }

    public void run()
    {
        // Execute nothing.
        throw new RuntimeException( "SqlTool::run - you shouldn't " +
                                    "be calling this method!");
    }
    /**
     * This is the concrete implementation of the abstract method
     * defined in AbstractTool.
     *
     * Construct the "sql" Nova. For example:
     *
     * Input:
     * --------------------------------------------------------------
     * <structure type="static">
     *    <text value="SELECT Severity FROM alerts.status WHERE Serial in ("/>
     *    <field name="Serial"/>
     *    <text value=")"/>
     * </structure>
     * --------------------------------------------------------------
     *
     * Output:
     * --------------------------------------------------------------
     * <row serial="10">
     *    <sql>
     *       <text value="SELECT Severity FROM alerts.status WHERE Serial in ("/>
     *       <serials list="10"/>
     *       <text value=")"/>
     *    </sql>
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
            // For each row, get each param and assemble the proc execution Nova.
            for(int i = 0; i < serials.length; i++)
            {
                String serial = serials[i];

                // A. Construct partial command string.
                StringBuffer cmdStr = new StringBuffer();
                Nova sqlNova = new Nova("sql");

                for(int j = 0; j < structNova.getNovaCount(); j++)
                {
                    Nova nova = structNova.getNovaAt(j);
                    cmdStr = populateSqlNova(nova, cmdStr, sqlNova, serial);
                }
                // The last part of the query for this current row.
                if(cmdStr.length() > 0)
                {
                    sqlNova.addNova(createTextNova(cmdStr.toString()));
                }

                // B. Create the skeleton of the execution status Nova.
                Nova rowNova = createRowExecNova(sqlNova, serial);
                cmdMap.put(serial, rowNova);
            }
        }
        catch(NoSuchItemException nsie)
        {
            throw new RuntimeException("SqlTool::constructCmd - unable to " +
                                       "construct command for all rows", nsie);
        }

        return cmdMap;
    }

    /**
     * Assembles the query Strings and Serial Nova's and adds them to the
     * "sql" Nova.
     *
     * @param nova The processed Nova.
     * @param cmdStr The query String that is currently being constructed.
     * @param sqlNova The Nova being executed.
     * @param serial The serial of the current row.
     *
     * @return StringBuffer The query String so far.
     */
    private StringBuffer populateSqlNova(Nova nova,
                                         StringBuffer cmdStr,
                                         Nova sqlNova,
                                         String serial)
        throws NoSuchItemException
    {
        if(nova.getType().equals("field"))  // <field>
        {
            // If <field> "Serial", add <serials> Nova tag.
            String fieldName = convertToStr(nova.getProperty("name"));
            if(fieldName.equals("Serial"))
            {
                // -1. First need to add the query String.
                if(cmdStr.length() > 0)
                {
                    sqlNova.addNova(createTextNova(cmdStr.toString()));
                    cmdStr = new StringBuffer();
                }

                // 0. Get the serial.
                String serialStr = getCmdPart(nova, serial);

                // 1. Add the <serials> Nova.
                sqlNova.addNova(createSerialsNova(serialStr));
            }
            else // Not 'Serial', just a normal <field>.
            {
                cmdStr.append(getCmdPart(nova, serial));
            }
        }
        else  // Not field, just a normal Nova.
        {
            cmdStr.append(getCmdPart(nova, serial));
        }

        return cmdStr;
    }

    /**
     * Create a "text" Nova.
     *
     * @param data The value of the "text" Nova.
     *
     * @return Nova The created "text" Nova.
     */
    private Nova createTextNova(String data)
    {
        assert data != null : "data must not be null!";

        // Create "text" Nova.
        Nova textNova = new Nova("text");
        textNova.setProperty("value", data);

        return textNova;
    }

    /**
     * Create a "serials" Nova.
     *
     * @param data The list of serials.
     *
     * @return Nova The created "serials" Nova.
     */
    private Nova createSerialsNova(String data)
    {
        // Create "serials" Nova.
        Nova serialsNova = new Nova("serials");
        serialsNova.setProperty("list", data);

        return serialsNova;
    }

    /**
     * Creates the skeleton of the sql execution Nova.
     *
     * @param sqlNova The "sql" Nova to add as a child to the "row" Nova.
     * @param serial The serial of the row.
     * @return The created "row" Nova.
     */
    private Nova createRowExecNova(Nova sqlNova, String serial)
    {
        assert sqlNova != null && serial != null : "sqlNova and serial must not be null!";

        // Create "row" Nova.
        Nova rowNova = new Nova("row");
        rowNova.setProperty("serial", serial);
        rowNova.addNova(sqlNova);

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
