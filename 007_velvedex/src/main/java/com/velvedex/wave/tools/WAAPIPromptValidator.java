/*
 * Validates prompt definitions by delegating each check to PromptValidator. Every failed
 * ValidationResult becomes a message on the caller's WAAPIError, built from the result's key in
 * the "prompteditor" bundle, with "Cannot save Prompt {0}" as fallback text and the prompt name as
 * argument. Each check returns true when it passes and false after adding its message, so callers
 * can skip a prompt while still collecting messages for the rest.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.tooleditor.admin.PromptValidator;
import com.velvedex.ncw.tooleditor.admin.ValidationResult;

import java.util.Locale;

class WAAPIPromptValidator
{

    WAAPIPromptValidator()
    {
        _validator = new PromptValidator();
    }

    boolean validateDuplicatePrompt(String promptName, com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error, Locale locale)
    {
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(locale, "prompteditor");
        // Failure means a prompt with this name is already present, as judged by PromptValidator.
        ValidationResult duplResult = _validator.checkDuplicatePrompt(promptName);
        if(duplResult.hasError())
        {
            error.addMessage(translator.format(duplResult.getMsgKey(), "Cannot save Prompt {0}", new String[] {
                promptName
            }));
            return false;
        } else
        {
            return true;
        }
    }

    public boolean validate(Nova promptNova, com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error, Locale locale)
    {
        boolean noError = true;
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(locale, "prompteditor");
        // The two-argument getProperty with a null default means a missing name reaches
        // checkPromptName as null instead of throwing.
        String promptName = (String)promptNova.getProperty("name", null);
        ValidationResult nameResult = _validator.checkPromptName(promptName);
        if(nameResult.hasError())
        {
            error.addMessage(translator.format(nameResult.getMsgKey(), "Cannot save Prompt {0}", new String[] {
                promptName
            }));
            noError = false;
        }
        // The short-circuit runs the content check only when the name passed, so validate adds at
        // most one message per call.
        return noError && validatePromptContent(promptName, promptNova, error, translator);
    }

    private boolean validatePromptContent(String promptName, Nova promptNova, com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error, NCWTranslator translator)
    {
        boolean noError = true;
        // The SQL command is read from the first child node, with a null default when its property
        // is absent.
        Nova sqlNode = promptNova.getNovaAt(0);
        String sqlCmd = (String)sqlNode.getProperty("sqlCommand", null);
        ValidationResult sqlCmdResult = _validator.checkSqlCmd(sqlCmd);
        if(sqlCmdResult.hasError())
        {
            error.addMessage(translator.format(sqlCmdResult.getMsgKey(), "Cannot save Prompt {0}", new String[] {
                promptName
            }));
            noError = false;
        }
        return noError;
    }

    public boolean validatePromptExists(String promptName, com.velvedex.ncw.waapi.WAAPIHandler.WAAPIError error, Locale locale)
    {
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(locale, "prompteditor");
        // Failure means no prompt with this name is present, as judged by PromptValidator.
        ValidationResult existResult = _validator.checkPromptExists(promptName);
        if(existResult.hasError())
        {
            error.addMessage(translator.format(existResult.getMsgKey(), "Cannot save Prompt {0}", new String[] {
                promptName
            }));
            return false;
        } else
        {
            return true;
        }
    }

    private static final String DEFAULT_ERROR_MSG = "Cannot save Prompt {0}";
    private PromptValidator _validator;
}
