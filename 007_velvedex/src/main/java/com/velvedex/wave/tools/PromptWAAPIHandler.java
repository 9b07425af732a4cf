/*
 * Serves the "prompt" handler of the WAAPI interface by listing the prompt names held by the
 * server prompt store and by creating, modifying, replacing or deleting prompts from request
 * strings. Each entry of a request Vector is parsed into a Nova, and its "name" property
 * identifies the prompt. The three save entry points share savePrompt and differ only in the mode
 * constant, which picks the existence check run before general validation. A failing entry adds to
 * a shared WAAPIError and is skipped, and processing goes on with the next entry. Callers get an
 * empty string on success or the prefixed error messages otherwise.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.tools.prompt.NCWPrompt;
import com.velvedex.ncw.tools.prompt.ServerPromptStoreManager;
import com.velvedex.ncw.waapi.WAAPIHandler;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PromptWAAPIHandler extends WAAPIHandler
{

    private static final String PROMPT_HANDLER_NAME = "prompt";
    /**
     * Save modes for savePrompt: CREATE_MODE rejects names already stored, MODIFY_MODE rejects
     * names not stored, and CREATEORREPLACE_MODE skips both checks and goes straight to general
     * validation.
     */
    private static final int CREATE_MODE = 0;
    private static final int MODIFY_MODE = 1;
    private static final int CREATEORREPLACE_MODE = 2;
    private WAVEDataParser _novaParser;
    private WAAPIPromptValidator _validator;
    /**
     * Fixed locale used for sorting names and for every translated message; no per-request locale
     * is taken.
     */
    private Locale _defaultLocale = new Locale("en", "us");

    public PromptWAAPIHandler()
    {
        _novaParser = new WAVEDataParser();
        _validator = new WAAPIPromptValidator();
    }

    public String getHandlerName()
    {
        return PROMPT_HANDLER_NAME;
    }

    /**
     * requestData is not read. The reply is a translated header, a row of stars, then one line per
     * prompt name.
     */
    public String getList(Vector requestData)
    {
        WAAPIHandler.WAAPIMessage msg = new WAAPIHandler.WAAPIMessage();
        List prompts = ServerPromptStoreManager.getInstance().getPromptNames();
        // The names are copied into an array so they can be sorted in place with locale-aware
        // ordering for English (US) before output.
        String promptsArray[] = (String[]) prompts.toArray(new String[prompts.size()]);
        Utility.sortI18NStringArray(promptsArray, _defaultLocale);
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(_defaultLocale, "prompteditor");
        msg.addMessage(translator.str("waapi.promptlist.header", "Prompts hosted on the server:"));
        msg.addMessage(Utility.appendStars());
        for (int i = 0; i < promptsArray.length; i++)
        {
            msg.addMessage(promptsArray[i]);
        }

        return msg.getMessages();
    }

    public String createPrompt(Vector promptData)
    {
        WAAPIHandler.WAAPIError error = new WAAPIHandler.WAAPIError();
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.createPrompt(): Creating Prompt(s): ").append(promptData.size()).toString());
        int promptsSaved = savePrompt(promptData, error, CREATE_MODE);
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.createPrompt(): Created Prompt(s): ").append(promptsSaved).toString());
        // promptsSaved is only logged; the caller sees just the error text, or an empty string
        // when no entry failed.
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    public String modifyPrompt(Vector promptData)
    {
        WAAPIHandler.WAAPIError error = new WAAPIHandler.WAAPIError();
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.modifyPrompt(): Modifying Prompt(s): ").append(promptData.size()).toString());
        int promptsSaved = savePrompt(promptData, error, MODIFY_MODE);
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.createPrompt(): Modified Prompt(s): ").append(promptsSaved).toString());
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    public String createOrReplacePrompt(Vector promptData)
    {
        WAAPIHandler.WAAPIError error = new WAAPIHandler.WAAPIError();
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.createOrReplacePrompt(): Creating or replacing Prompt(s): ").append(promptData.size()).toString());
        int promptsSaved = savePrompt(promptData, error, CREATEORREPLACE_MODE);
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.createOrReplacePrompt(): Created or replaced Prompt(s): ").append(promptsSaved).toString());
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    /**
     * Returns the number of entries stored, starting from the entry count and dropping by one per
     * failed entry. For example, 3 entries in CREATE_MODE where one name already exists returns 2.
     * Messages from all entries gather in the same error object.
     */
    private int savePrompt(Vector promptData, WAAPIHandler.WAAPIError error, int saveMode)
    {
        int promptsSaved = promptData.size();
        for (int i = 0; i < promptData.size(); i++)
        {
            try
            {
                // A parse failure, or a missing "name" property raising NoSuchItemException, lands
                // in the catch below and counts as a failed entry.
                Nova promptNova = _novaParser.parseString((String) promptData.get(i));
                String promptName = getPromptName(promptNova);
                // This range check runs only when Java assertions are enabled.
                assert saveMode > -1 && saveMode < 3 : "Invalid mode";
                if (saveMode == CREATE_MODE)
                {
                    // The validator is handed the shared error object; a false result skips the
                    // entry without storing it.
                    boolean noError = _validator.validateDuplicatePrompt(promptName, error, _defaultLocale);
                    if (!noError)
                    {
                        promptsSaved--;
                        continue;
                    }
                } else
                if (saveMode == MODIFY_MODE)
                {
                    boolean noError = _validator.validatePromptExists(promptName, error, _defaultLocale);
                    if (!noError)
                    {
                        promptsSaved--;
                        continue;
                    }
                }
                // General content validation runs in every mode and only after the mode-specific
                // check has passed.
                boolean noValidationError = _validator.validate(promptNova, error, _defaultLocale);
                if (!noValidationError)
                {
                    promptsSaved--;
                    continue;
                }
                // The store is reached only after every check for this entry has passed, so a
                // rejected entry leaves the store unchanged.
                ServerPromptStoreManager.getInstance().addPrompt(new NCWPrompt(promptNova));
                Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.savePrompt(): Saved ").append(promptName).toString());
            }
            catch (Exception e)
            {
                // Any exception for one entry is turned into a translated message, so later
                // entries are still processed.
                NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(_defaultLocale, "prompteditor");
                error.addMessage(translator.format("error.generic.save", "Cannot save Prompt - {0}", new String[] {
                    e.toString()
                }));
                Utility.printStackTrace(e);
                promptsSaved--;
            }
        }

        // One warning line is logged per call, carrying all collected messages.
        if (error.hasError())
            LogFile.println((new StringBuffer()).append("WARNING PromptWAAPIHandler.savePrompt()").append(error.getMessages()).toString());
        return promptsSaved;
    }

    /**
     * Each entry is a full prompt string that is parsed only to read its name. Names not in the
     * store are reported and skipped, and the rest are removed one by one.
     */
    public String deletePrompt(Vector promptData)
    {
        WAAPIHandler.WAAPIError error = new WAAPIHandler.WAAPIError();
        int promptsDeleted = promptData.size();
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.deletePrompt(): Deleting Prompt(s): ").append(promptData.size()).toString());
        for (int i = 0; i < promptData.size(); i++)
        {
            try
            {
                Nova promptNova = _novaParser.parseString((String) promptData.get(i));
                String promptName = getPromptName(promptNova);
                boolean noError = _validator.validatePromptExists(promptName, error, _defaultLocale);
                if (!noError)
                {
                    promptsDeleted--;
                    continue;
                }
                ServerPromptStoreManager.getInstance().removePrompt(promptName);
                Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.deletePrompt(): Deleted ").append(promptName).toString());
            }
            catch (Exception e)
            {
                NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(_defaultLocale, "prompteditor");
                error.addMessage(translator.format("error.generic.delete", "Cannot delete Prompt - {0}", new String[] {
                    e.toString()
                }));
                Utility.printStackTrace(e);
                promptsDeleted--;
            }
        }

        if (error.hasError())
            LogFile.println((new StringBuffer()).append("WARNING PromptWAAPIHandler.deletePrompt()").append(error.getMessages()).toString());
        Utility.debug(2, (new StringBuffer()).append("PromptWAAPIHandler.deletePrompt(): Deleted Prompt(s): ").append(promptsDeleted).toString());
        // promptsDeleted only feeds the debug line above; the return value follows the same
        // empty-or-prefixed-errors rule as the save methods.
        return error.hasError() ? error.addErrorPrefix().getMessages() : "";
    }

    /**
     * The property is cast straight to String; NoSuchItemException is left to the caller's catch
     * block.
     */
    private String getPromptName(Nova promptNova)
        throws NoSuchItemException
    {
        return (String) promptNova.getProperty("name");
    }

}
