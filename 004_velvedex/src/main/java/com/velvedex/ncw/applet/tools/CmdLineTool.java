package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/*
 * Tool that executes a "command" Nova of the toolbox Nova on the local
 * command line.
 */
class CmdLineTool extends AbstractTool
{
    private static final String WIN_CMD_PREPEND    = "cmd /c \"";
    private static final String WIN_CMD_APPEND     = "\"";
    private static final String _SINGLE_SPACE      = " ";

    // UNIX related data.
    private static final String _CHMOD             = "chmod +x";
    private static final String _TEMP_FILENAME     = "webtop_executable";
    private static final String _SH                = ".sh";
    private static final String _REMOVE_MSG        = "####This is a Netcool/Webtop temporary executable file - " +
                                                     "please remove.";
    private static final String _RM                = "rm";
    private static final String _LINE_SEPARATOR    = System.getProperty("line.separator");
    private static final String _AMPERSAND         = "&";
    private static final String _UTF_8             = "UTF-8";

    /**
     * Constructor.
     *
     * @param propsMap The map of executable's properties.
     *                 Keys include:
     *                 "platform"
     *                 "enabled"
     *                 "foreach"
     *                 "windowforeach"
     *                 "path"
     * @param varsMap The map of variables used in the Tool.
     * @param fieldsMap The map of fields used in the Tool.
     * @param promptsMap The map of prompts used in the Tool.
     */
    public CmdLineTool(Map propsMap, Map varsMap, Map fieldsMap, Map promptsMap)
    {
        // 1. Consistency checks.
        assert propsMap.containsKey("platform");
        assert propsMap.containsKey("enabled");
        assert propsMap.containsKey("foreach");
        assert propsMap.containsKey("windowforeach");
        assert propsMap.containsKey("path");

        // 2. Get values from xml.
        _propsMap = propsMap;
        _varsMap = varsMap;
        _fieldsMap = fieldsMap;
        _promptsMap = promptsMap;
    }

    /**
     * Implementation of abstract method.
     *
     * @return Whether the Tool is enabled or not.
     */
    public boolean isEnabled()
    {
        String enabled = (String)_propsMap.get("enabled");
        return Boolean.valueOf(enabled).booleanValue();
    }

    /**
     * This method overrides execute() in the abstract base class - it overrides the
     * definition so that all command line tool execution is in a separate thread.
     * Note that sql tool is NOT executed in a separate thread!
     */
    public void execute()
    {
        Thread toolThread = new Thread(this);
        toolThread.start();
    }

    /**
     * Implementation of run() of the Runnable thread. This is where
     * the real execution of the tool occurs. For UNIX, we create a temporary
     * script file that contains the command line tool command, and execute
     * this script file.
     */
    public void run()
    {
        ClientLogger.log(1,
                         "Starting Command Line Tool execution thread.");

        Collection commands = constructCmd();
        assert commands != null : "commands is null!";

        String platform = (String) _propsMap.get("platform");
        
        // Check which OS we are running on to execute commands.
        if("Windows".equals(platform))
        {
            execForWindows(commands);
        }
        else  // Any other platform is treated as UNIX (.sh) cmds.
        {
            execForUnix(commands);
        }
    }

    /**
     * Executes the tool for UNIX boxes.
     *
     * @param commands Collection of commands to execute.
     */
    private void execForUnix(Collection commands)
    {
        ClientLogger.log(1,
                         "Executing Command Line Tool for UNIX.");

        Runtime runtime = Runtime.getRuntime();
        File tempFile = null;

        StringBuffer writeable = new StringBuffer();

        try
        {
            Iterator iter = commands.iterator();
            while(iter.hasNext())
            {
                String executable = (String)iter.next();

                // 1. Create temp file.
                tempFile = File.createTempFile(_TEMP_FILENAME, _SH);
                String filePath = tempFile.getAbsolutePath();

                // 2. Write stuff to temp file.
                // 1st line is remove message.
                writeable.append(_REMOVE_MSG);
                writeable.append(_LINE_SEPARATOR);
                // 2nd line is the cmd to execute.
                writeable.append(executable + _AMPERSAND);
                writeable.append(_LINE_SEPARATOR);
                // 3rd line removes the script itself.
                writeable.append(_RM + _SINGLE_SPACE + filePath);

                writeStringToFile(tempFile, writeable.toString());


                // 3. Make the temp script executable and wait for it.
                Process process_1 = runtime.exec(_CHMOD + _SINGLE_SPACE + filePath);
                process_1.waitFor();

                // 4. Execute file.
                runtime.exec(filePath);

                // 5. Clear buffer for next command line...
                clearBuffer(writeable);
            }
        }
        catch(Exception exception)
        {
            ClientLogger.logException(exception);
        }
    }

    /**
     * Executes the tool for Windows boxes.
     *
     * @param commands Collection of commands to execute.
     */
    private void execForWindows(Collection commands)
    {
        ClientLogger.log(1,
                         "Executing Command Line Tool for Windows.");

        Runtime runtime = Runtime.getRuntime();

        Iterator iter = commands.iterator();
        while(iter.hasNext())
        {
            // 1. Assemble execution string.
            StringBuffer executable = new StringBuffer();
            executable.append(WIN_CMD_PREPEND);
            executable.append((String)iter.next());
            executable.append(WIN_CMD_APPEND);

            try
            {
                runtime.exec(executable.toString());
            }
            catch(IOException ioe)
            {
                ClientLogger.logException(ioe);
            }
        }
    }

    /**
     * Writes a String to a File.
     *
     * @param file The File to write to.
     * @param writeable The String to write to the File.
     */
    private void writeStringToFile(File file, String writeable)
    {
        // Write to the temp file.
        OutputStreamWriter osw = null;
        try
        {
            osw = new OutputStreamWriter(new FileOutputStream(file), _UTF_8);
            int length = writeable.length();
            osw.write(writeable, 0, length);
            osw.flush();
        }
        catch(Exception e)
        {
            ClientLogger.logException(e);
        }
        finally
        {
            try
            {
                osw.close();
            }
            catch(IOException ioe)
            {
                ClientLogger.logException(ioe);
            }
        }
    }

    /**
     * Clears the contents of a StringBuffer.
     *
     * @param buffer The StringBuffer.
     */
    private void clearBuffer(StringBuffer buffer)
    {
        assert buffer != null : "null buffer!";
        int start = 0;
        int end = buffer.length();
        buffer.delete(start, end);
    }

    /*
     * Implementation of abstract method.
     *
     * Construct cmd for "path" Nova of Command Line Tool.
     * For example,
     *
     * Input:
     * --------------------------------------------------------------
     * <command  platform="Windows">
     *   <path type="list">
     *      <text value="$NCHOME$"/>
     *      <text value="\bin\"/>
     *      <prompt label="test.exe"/>
     *      <text value=" --host="/>
     *      <field name="Node"/>
     *   </path>
     * </command>
     * --------------------------------------------------------------
     *
     * @return Collection A collection of cmd Strings for each row.
     */
    protected Collection constructCmd()
    {
        Nova pathNova = (Nova)_propsMap.get("path");
        assert pathNova != null : "pathNova must not be null!";

        Collection cmdColl = new ArrayList();

        String[] serials = getSerials();
        try
        {
            // For each row, get each param and assemble the command line.
            for(int i = 0; i < serials.length; i++)
            {
                String serial = serials[i];

                // Construct partial command string.
                StringBuffer cmdStr = new StringBuffer();
                for(int j = 0; j < pathNova.getNovaCount(); j++)
                {
                    Nova nova = pathNova.getNovaAt(j);
                    cmdStr.append(getCmdPart(nova, serial));
                }

                // Now add the full command string to the Collection.
                cmdColl.add(cmdStr.toString());
            }
        }
        catch(NoSuchItemException nsie)
        {
            ClientLogger.logException(nsie);
        }

        return cmdColl;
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
        assert nova != null : "null nova!";
        assert currSerial != null : "null currSerial!";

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
            paramStr = getField(nova, currSerial, false);
        }
        else if(novaType.equals("prompt"))        // <prompt>
        {
            paramStr = getPrompt(nova);
        }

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
