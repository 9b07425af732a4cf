/*
 * Checks a tool definition held as a Nova tree before a WAAPI save, handing each rule to a shared
 * ToolValidator and turning every failure into a localised message appended to the caller's
 * WAAPIError. Callers act on the boolean result, while the messages accumulate on the error object
 * across checks. validate runs the header checks (name, groups, classes) and, only if all of them
 * pass, walks the child component nodes. Command-line components are walked one level deeper, to
 * their enabled command entries.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.tooleditor.admin.ToolUtilities;
import com.velvedex.ncw.tooleditor.admin.ToolValidator;
import com.velvedex.ncw.tooleditor.admin.ValidationResult;
import com.velvedex.ncw.waapi.WAAPIHandler;
import com.velvedex.wave.utility.LogFile;

import java.util.Collection;
import java.util.Locale;

/**
 * This Validator class performs the WAAPI tool validation before the tool data is saved.
 * The individual checks are delegated to the
 * com...tooleditor.admin.ToolValidator class.
 */
class WAAPIToolValidator implements WAAPIToolConstants
{

    // Constants
    private static final String DEFAULT_ERROR_MSG = "Cannot save Tool {0}";

    // Private variables
    private ToolValidator _validator = new ToolValidator();

 
    /**
     * Perform validation on the duplicate tool name.
     * 
     */
    public boolean validateDuplicateTool(String toolName, WAAPIHandler.WAAPIError error, Locale lcl )
    {
        // A translator for the caller's locale and the tooleditor bundle is fetched on every call,
        // so one instance can serve requests in different locales.
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator( lcl, "tooleditor" );

        // tool name must not be duplicated.
        ValidationResult duplResult = _validator.checkDuplicateTool(toolName);
        // On a duplicate, one message is added and false returned; a true result adds nothing to
        // error.
        if (duplResult.hasError())
        {
            error.addMessage(translator.format(duplResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName}));
            return(false);
        }
        return(true);
    }

    /**
     * Validate if the tool with the name exists.
     * 
     */
    public boolean validateToolExists(String toolName, WAAPIHandler.WAAPIError error, Locale lcl )
    {
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator( lcl, "tooleditor" );

        // Same pattern as the duplicate check: false means checkToolExists reported an error for
        // this name, and the message has been added.
        ValidationResult duplResult = _validator.checkToolExists(toolName);
        if (duplResult.hasError())
        {
            error.addMessage(translator.format(duplResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName}));
            return(false);
        }
        return(true);
    }

    /**
     * Perform tool validation of the tool Nova data.
     * 
     */
    public boolean validate(Nova toolNova, WAAPIHandler.WAAPIError error, Locale lcl )
    {
        // noError is only ever cleared, so all three header checks run and each failing one adds
        // its own message before the results are combined.
        boolean noError = true;
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator( lcl, "tooleditor" );

        // The name property may be null; it is still passed to checkToolName and used as the {0}
        // parameter of any message.
        String toolName = (String)toolNova.getProperty( "name", null );
        ValidationResult nameResult = _validator.checkToolName(toolName);
        if (nameResult.hasError())
        {
            error.addMessage(translator.format(nameResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName}));
            noError = false;
        }

        Collection groups = ToolUtilities.getInstance().getGroups(toolNova);
        ValidationResult groupsResult = _validator.checkGroups(groups);
        if (groupsResult.hasError())
        {
            // Group and class failures pass a second parameter, the first entry of getMsgParams(),
            // so an erroring result from these checks has to carry at least one parameter or this
            // line throws.
            error.addMessage(translator.format(
                groupsResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName, groupsResult.getMsgParams()[0]}));
            noError = false;
        }

        Collection classes = ToolUtilities.getInstance().getClasses(toolNova);
        ValidationResult classesResult = _validator.checkClasses(classes);
        if (classesResult.hasError())
        {
            error.addMessage(translator.format(
                classesResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName, classesResult.getMsgParams()[0]}));
            noError = false;
        }

        // Short-circuit &&: component content is inspected only when name, groups and classes all
        // passed, so a tool with a bad header gets no content messages.
        return(noError && validateToolContent(toolName, toolNova, error, translator));
    }

    /**
     * Checks each direct child node of the tool by its type: sql, journal and cgiurl nodes are
     * checked on one property each, and cmdline nodes go down to validateCmdCompContent.
     */
    private boolean validateToolContent(String toolName, Nova toolNova, WAAPIHandler.WAAPIError error, NCWTranslator translator)
    {
        boolean noError = true;

        // Validate if all none-access component have a non-empty commands
        for (int i = 0; i < toolNova.getNovaCount(); i++)
        {
            Nova compNode = toolNova.getNovaAt(i);
            String compNodeType = compNode.getType();
            if ("access".equals(compNodeType))
            {
                // access components are neither checked nor logged.
                continue;           // just skip
            }
            else if ("sql".equals(compNodeType))
            {
                String sqlCmd = (String)compNode.getProperty( "command", null );
                ValidationResult sqlResult = _validator.checkSqlCmd(sqlCmd);
                if (sqlResult.hasError())
                {
                    error.addMessage(translator.format(sqlResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName}));
                    noError = false;
                }
            }
            else if ("journal".equals(compNodeType))
            {
                String jrnlEntry = (String)compNode.getProperty( "entry", null );
                ValidationResult jrnlResult = _validator.checkJournalEntry(jrnlEntry);
                if (jrnlResult.hasError())
                {
                    error.addMessage(translator.format(jrnlResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName}));
                    noError = false;
                }
            }
            else if ("cgiurl".equals(compNodeType))
            {
                String cgiUrl = (String)compNode.getProperty( "url", null );
                ValidationResult cgiResult = _validator.checkCgiUrl(cgiUrl);
                if (cgiResult.hasError())
                {
                    error.addMessage(translator.format(cgiResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName}));
                    noError = false;
                }
            }
            else if ("cmdline".equals(compNodeType))
            {
                // Because noError is tested first, once any earlier component has failed, later
                // cmdline components are not inspected and add no messages, while sql, journal and
                // cgiurl checks keep running.
                noError = noError && validateCmdCompContent(toolName, compNode, error, translator);
            }
            else
            {
                // An unknown type is only logged; it does not make the tool invalid.
                LogFile.println( "WARNING WAAPIToolValidator.validate() Unrecognized Tool component: " + compNodeType );
            }
        }
        return(noError);
    }
 
    /**
     * Checks the executable of each child command node of one cmdline component; disabled commands
     * are skipped, and every failing enabled one adds a message.
     */
    private boolean validateCmdCompContent(String toolName, Nova compNode, WAAPIHandler.WAAPIError error, NCWTranslator translator)
    {
        boolean noError = true;
        for (int i = 0; i < compNode.getNovaCount(); i++)
        {
            Nova cmdNova = compNode.getNovaAt(i);
            // Boolean.valueOf yields true only for the text "true" in any letter case; a missing
            // property (null) or any other text counts as disabled, so that command is not
            // checked.
            Boolean enabled = Boolean.valueOf((String)cmdNova.getProperty( "enabled", null ));
            if (enabled.booleanValue())
            {
                String execCmd = (String)cmdNova.getProperty( "executable", null );
                ValidationResult execResult = _validator.checkExecCmd(execCmd);
                if (execResult.hasError())
                {
                    error.addMessage(translator.format(execResult.getMsgKey(), DEFAULT_ERROR_MSG, new String[]{toolName}));
                    noError = false;
                }
            }
        }
        return(noError);
    }

}
