/*
 * Handles WAAPI text commands for tools hosted on the server: listing, creating, modifying,
 * creating or replacing, and deleting. Each command that changes tools first runs
 * isDeprecatedFormat on the batch, which trims the strings in place. A format error ends the call,
 * and a batch in the deprecated "tools(" form goes whole to the compatibility handler. Otherwise
 * each string is parsed into a Nova and checked by the validator, then either converted and added
 * to the ServerToolStoreManager singleton or removed from it by name. Failures collect in a
 * per-call WAAPIError whose prefixed messages are returned, and an empty string means success.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.ncw.waapi.WAAPIHandler;
import com.velvedex.wave.utility.Utility;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ToolWAAPIHandler extends WAAPIHandler
{

    /**
     * Builds the collaborators once, so every call on this instance shares them, and fixes the
     * en/us locale used for translated text and validator messages.
     */
    public ToolWAAPIHandler()
    {
        _defaultLocale = new Locale("en", "us");
        _novaParser = new WAVEDataParser();
        _compHandler = new ToolWAAPICompatibilityHandler();
        _converter = new WAAPIToolConverter();
        _validator = new WAAPIToolValidator();
    }

    public String getHandlerName()
    {
        return "tool";
    }

    /**
     * The argument is not read. The names are copied into an array and sorted with
     * Utility.STR_IGNORE_CASE_COMP. The reply is the translated header, then the
     * Utility.appendStars line, then one message per tool name.
     */
    public String getList(Vector ignore)
    {
        com.velvedex.ncw.waapi.WAAPIHandler.WAAPIMessage msg = new com.velvedex.ncw.waapi.WAAPIHandler.WAAPIMessage();
        List tools = ServerToolStoreManager.getInstance().getToolNames();
        String toolsArray[] = (String[])tools.toArray(new String[tools.size()]);
        Arrays.sort(toolsArray, Utility.STR_IGNORE_CASE_COMP);
        com.velvedex.ncw.i18n.NCWTranslator translator = com.velvedex.ncw.i18n.NCWTranslatorFactory.getInstance().getTranslator(_defaultLocale, "tooleditor");
        msg.addMessage(translator.str("waapi.toollist.header", "Tools hosted on the server:"));
        msg.addMessage(Utility.appendStars());
        for(int i = 0; i < toolsArray.length; i++)
            msg.addMessage(toolsArray[i]);

        return msg.getMessages();
    }

    public String createTool(Vector toolData)
    {
        com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error = new com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError();
        // Must run before parsing, because it trims the strings in place. It throws
        // IllegalArgumentException on a null or empty vector, and that exception is not caught
        // here.
        boolean deprecated = isDeprecatedFormat(toolData, error);
        if(error.hasError())
        {
            com.velvedex.wave.utility.LogFile.println((new StringBuilder()).append("ERROR ToolWAAPIHandler.createTool() ").append(error.getMessages()).toString());
            // A mixed-format batch stops here, so none of its tools are saved.
            return error.addErrorPrefix().getMessages();
        }
        // The compatibility handler gets the entire batch, and its reply is returned unchanged.
        if(deprecated)
            return _compHandler.createTool(toolData);
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.createTool(): Creating Tool(s): ").append(toolData.size()).toString());
        // Per-item failures are added to the same error. The returned count is only written to the
        // debug log.
        int toolsSaved = saveTool(toolData, error, CREATE_MODE);
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.createTool(): Created Tool(s): ").append(toolsSaved).toString());
        // Items that passed are already stored even when this returns errors, so a partly failed
        // batch is not rolled back.
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    public String modifyTool(Vector toolData)
    {
        com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error = new com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError();
        boolean deprecated = isDeprecatedFormat(toolData, error);
        if(error.hasError())
        {
            com.velvedex.wave.utility.LogFile.println((new StringBuilder()).append("ERROR ToolWAAPIHandler.modifyTool() ").append(error.getMessages()).toString());
            return error.addErrorPrefix().getMessages();
        }
        if(deprecated)
            return _compHandler.modifyTool(toolData);
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.modifyTool(): Modifying Tool(s): ").append(toolData.size()).toString());
        // Every name in the batch must already exist. Each missing name is reported and skipped,
        // and the rest of the batch still goes through.
        int toolsSaved = saveTool(toolData, error, MODIFY_MODE);
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.createTool(): Modified Tool(s): ").append(toolsSaved).toString());
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    public String createOrReplaceTool(Vector toolData)
    {
        com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error = new com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError();
        boolean deprecated = isDeprecatedFormat(toolData, error);
        if(error.hasError())
        {
            com.velvedex.wave.utility.LogFile.println((new StringBuilder()).append("ERROR ToolWAAPIHandler.createOrReplaceTool() ").append(error.getMessages()).toString());
            return error.addErrorPrefix().getMessages();
        }
        if(deprecated)
            return _compHandler.createOrReplaceTool(toolData);
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.createOrReplaceTool(): Creating or replacing Tool(s): ").append(toolData.size()).toString());
        // This mode skips both the duplicate check and the existence check, so addTool is reached
        // whether or not the name is already stored.
        int toolsSaved = saveTool(toolData, error, CREATEORREPLACE_MODE);
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.createTool(): Created or replaced Tool(s): ").append(toolsSaved).toString());
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    // mode: 0 = create, 1 = modify, 2 = create or replace; returns the number of tools saved
    private int saveTool(Vector toolData, com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error, int mode)
    {
        // The count starts at the batch size and drops once for each skipped or failed item. For
        // example, three strings with one duplicate name in create mode return 2.
        int toolsSaved = toolData.size();
        for(int i = 0; i < toolData.size(); i++)
            try
            {
                // A parse failure throws into the catch below, so one bad string does not stop the
                // remaining items.
                Nova toolNova = _novaParser.parseString((String)toolData.get(i));
                String toolName = getToolName(toolNova);
                // The assert only runs when assertions are enabled. Any other mode value falls
                // through to full validation, like create-or-replace.
                assert mode > -1 && mode < 3 : "Invalid mode";
                if(mode == CREATE_MODE)
                {
                    // The shared error is passed in, so a rejected duplicate name is reported in
                    // the reply as well as counted.
                    boolean noError = _validator.validateDuplicateTool(toolName, error, _defaultLocale);
                    if(!noError)
                    {
                        toolsSaved--;
                        continue;
                    }
                } else
                if(mode == MODIFY_MODE)
                {
                    boolean noError = _validator.validateToolExists(toolName, error, _defaultLocale);
                    if(!noError)
                    {
                        toolsSaved--;
                        continue;
                    }
                }
                // Full validation runs for every mode, after the create or modify name check has
                // passed.
                boolean noValidationError = _validator.validate(toolNova, error, _defaultLocale);
                if(!noValidationError)
                {
                    toolsSaved--;
                    continue;
                }
                // The conversion's result is not kept. The store receives toolNova in whatever
                // state it is in after this call, and only after validation has passed.
                _converter.convertTool(toolNova);
                ServerToolStoreManager.getInstance().addTool(new NCWTool(toolNova));
                com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.saveTool(): Saved ").append(toolName).toString());
            }
            catch(Exception e)
            {
                // The message embeds the exception's toString, so the caller sees the exception
                // text inside the translated error.
                com.velvedex.ncw.i18n.NCWTranslator translator = com.velvedex.ncw.i18n.NCWTranslatorFactory.getInstance().getTranslator(_defaultLocale, "tooleditor");
                error.addMessage(translator.format("error.generic.save", "Cannot save Tool - {0}", new String[] {
                    e.toString()
                }));
                com.velvedex.wave.utility.Utility.printStackTrace(e);
                toolsSaved--;
            }

        // Logged as a warning, because failed items do not stop the batch from being processed.
        if(error.hasError())
            com.velvedex.wave.utility.LogFile.println((new StringBuilder()).append("WARNING ToolWAAPIHandler.saveTool()").append(error.getMessages()).toString());
        return toolsSaved;
    }

    public String deleteTool(Vector toolData)
    {
        com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error = new com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError();
        boolean deprecated = isDeprecatedFormat(toolData, error);
        if(error.hasError())
        {
            com.velvedex.wave.utility.LogFile.println((new StringBuilder()).append("ERROR ToolWAAPIHandler.deleteTool() ").append(error.getMessages()).toString());
            return error.addErrorPrefix().getMessages();
        }
        if(deprecated)
            return _compHandler.deleteTool(toolData);
        // Counts the same way as saveTool. For example, two names with one that does not exist log
        // 1 deleted.
        int toolsDeleted = toolData.size();
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.deleteTool(): Deleting Tool(s): ").append(toolData.size()).toString());
        for(int i = 0; i < toolData.size(); i++)
            try
            {
                Nova toolNova = _novaParser.parseString((String)toolData.get(i));
                String toolName = getToolName(toolNova);
                // Deletion checks only that the name exists. The full tool validation used for
                // saves does not run here.
                boolean noError = _validator.validateToolExists(toolName, error, _defaultLocale);
                if(!noError)
                {
                    toolsDeleted--;
                    continue;
                }
                ServerToolStoreManager.getInstance().removeTool(toolName);
                com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.deleteTool(): Deleted ").append(toolName).toString());
            }
            catch(Exception e)
            {
                com.velvedex.ncw.i18n.NCWTranslator translator = com.velvedex.ncw.i18n.NCWTranslatorFactory.getInstance().getTranslator(_defaultLocale, "tooleditor");
                error.addMessage(translator.format("error.generic.delete", "Cannot delete Tool - {0}", new String[] {
                    e.toString()
                }));
                com.velvedex.wave.utility.Utility.printStackTrace(e);
                toolsDeleted--;
            }

        if(error.hasError())
            com.velvedex.wave.utility.LogFile.println((new StringBuilder()).append("WARNING ToolWAAPIHandler.deleteTool()").append(error.getMessages()).toString());
        com.velvedex.wave.utility.Utility.debug(2, (new StringBuilder()).append("ToolWAAPIHandler.deleteTool(): Deleted Tool(s): ").append(toolsDeleted).toString());
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    /**
     * Any NoSuchItemException from getProperty is caught by the callers' per-item catch and
     * counted there as a failed item.
     */
    private String getToolName(Nova toolNova)
        throws NoSuchItemException
    {
        return (String)toolNova.getProperty("name");
    }

    // Trims every command in place and reports whether the deprecated "tools(" format is used;
    // mixing both formats adds an error.
    private boolean isDeprecatedFormat(Vector toolData, com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError errors)
        throws IllegalArgumentException
    {
        // A missing batch is an exception rather than an error message, and none of the callers
        // catch it.
        if(toolData == null || toolData.size() < 1)
            throw new IllegalArgumentException("Tool WAAPI commands not found.");
        String firstToolNova = ((String)toolData.get(0)).trim();
        // The first item alone decides the format, and every later item must match it.
        boolean deprecated = firstToolNova.startsWith("tools(");
        // With assertions disabled, a first item with neither prefix is treated as the recommended
        // format, and later items must then start with "tool(".
        assert deprecated || firstToolNova.startsWith("tool(") : "Invalid Tool WAAPI command";
        toolData.set(0, firstToolNova);
        // "tools(" does not start with "tool(", so the two prefixes never match each other. For
        // example, ["tool(a)", "tools(b)"] fails at index 1 and returns false.
        for(int i = 1; i < toolData.size(); i++)
        {
            String toolNovaStr = ((String)toolData.get(i)).trim();
            if(deprecated && toolNovaStr.startsWith("tools("))
            {
                toolData.set(i, toolNovaStr);
                continue;
            }
            if(!deprecated && toolNovaStr.startsWith("tool("))
                toolData.set(i, toolNovaStr);
            else
            {
                com.velvedex.ncw.i18n.NCWTranslator translator = com.velvedex.ncw.i18n.NCWTranslatorFactory.getInstance().getTranslator(_defaultLocale, "tooleditor");
                errors.addMessage(translator.str("error.mixedformats", "Deprecated Tool WAAPI command format cannot be mixed with the recommended namespaced format"));
                // Stops at the first mismatch, which leaves the later strings untrimmed. The set
                // error makes every caller return before those strings are used.
                return deprecated;
            }
        }

        return deprecated;
    }

    private static final String TOOL_HANDLER_NAME = "tool";
    private static final String REC_FORMAT_PREFIX = "tool(";
    private static final String DEP_FORMAT_PREFIX = "tools(";
    /**
     * These values match the mode numbers checked in saveTool.
     */
    private static final int CREATE_MODE = 0;
    private static final int MODIFY_MODE = 1;
    private static final int CREATEORREPLACE_MODE = 2;
    /**
     * Created once in the constructor and used by every call on this handler.
     */
    private WAVEDataParser _novaParser;
    private ToolWAAPICompatibilityHandler _compHandler;
    private WAAPIToolConverter _converter;
    private WAAPIToolValidator _validator;
    private Locale _defaultLocale;

}
