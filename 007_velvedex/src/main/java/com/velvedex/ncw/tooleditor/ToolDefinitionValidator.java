/*
 * Checks a ToolDefinitionForm against the rules in ToolValidator and adds an ActionError under a
 * field label key for each failed rule. validate checks the name's characters first, runs the
 * name-clash checks only if no error has been recorded yet, then always checks the fields of the
 * chosen tool type. It ends by writing a debug line on success or a warning to the log file on
 * failure.
 */
package com.velvedex.ncw.tooleditor;

import com.velvedex.ncw.tooleditor.admin.ToolValidator;
import com.velvedex.ncw.tooleditor.admin.ValidationResult;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Validate entered content of a tool.
 */

class ToolDefinitionValidator
  {
  /**
   * Keys under which errors are added to ActionErrors, one per form field that can fail.
   */
  private static final String LABEL_MAC_CMD = "macCmdLabel";
  private static final String LABEL_AIX_CMD = "aixCmdLabel";
  private static final String LABEL_HPUX_CMD = "hpuxCmdLabel";
  private static final String LABEL_LIN_CMD = "linCmdLabel";
  private static final String LABEL_SOL_CMD = "solCmdLabel";
  private static final String LABEL_WIN_CMD = "winCmdLabel";

  private static final String LABEL_CGI_URL = "cgiUrlLabel";

  private static final String LABEL_JRNL_ENTRY = "jrnlEntryLabel";
  private static final String LABEL_SQL_COMMANDS = "sqlCommandsLabel";

  private static final String LABEL_NAME_FIELD = "nameFieldLabel";


  /**
   * Does the actual rule checks; each check returns a ValidationResult whose hasError and
   * getMsgKey drive the error added here.
   */
  private ToolValidator _validator = new ToolValidator ();


  /**
   * Relies on errors arriving empty, as ToolDefinitionForm.validate passes it: any earlier entry
   * would make the clash checks below be skipped.
   */
  void validate (ToolDefinitionForm toolDef, ActionErrors errors)
    {
    String origName = toolDef.getNameFieldOrig ();
    String currName = toolDef.getNameField ();

    // Debug output at level 2 names the tool being checked.
    Utility.debug (2, "ToolDefinitionValidator.validate(): Validating " + currName + "...");

    // Check name contains no illegal characters.
    ValidationResult nameResult = _validator.checkToolName (currName);

    if (nameResult.hasError ())
      {
      errors.add (
        LABEL_NAME_FIELD,
        new ActionError (nameResult.getMsgKey ()));
      }

    // Check for name clashes, only if the name itself is valid.
    if (errors.isEmpty ())
      {
      // Three cases: empty or null orig means a new tool, so the name must not be taken; equal
      // names mean the tool must still exist; different names mean a rename, e.g. "Ping" to
      // "Ping2" checks that "Ping2" is not taken.
      if (origName != null && !"".equals (origName))
        {
        // String equals is case-sensitive, so "ping" to "Ping" counts as a rename and gets the
        // duplicate check.
        if (origName.equals (currName))
          {
          // Name unchanged, check original tool still exists.
          ValidationResult existResult =
            _validator.checkToolExists (currName);

          if (existResult.hasError ())
            {
            errors.add (
              LABEL_NAME_FIELD,
              new ActionError (existResult.getMsgKey ()));
            }
          }
        else
          {
          // Renamed, check there exists no tool with the "new" name already.
          ValidationResult duplResult =
            _validator.checkDuplicateTool (currName);

          if (duplResult.hasError ())
            {
            errors.add (
              LABEL_NAME_FIELD,
              new ActionError (duplResult.getMsgKey ()));
            }
          }
        }
      else
        {
        // New tool.
        ValidationResult duplResult =
          _validator.checkDuplicateTool (currName);

        // Same duplicate check as a rename; a new tool's name must not match any stored tool.
        if (duplResult.hasError ())
          {
          errors.add (
            LABEL_NAME_FIELD,
            new ActionError (duplResult.getMsgKey ()));
          }
        }
      }

    // Validate the tool type dependent fields.
    validateToolContent (toolDef, errors);

    // Content was checked even if the name failed, so this emptiness test reflects every error,
    // and the user sees all failing fields at once.
    if (errors.isEmpty ())
      {
      Utility.debug (2, "ToolDefinitionValidator.validate(): Validated " + currName);
      }
    else
      {
      // Warning goes to the log file, not only to debug output, and names the tool that failed.
      LogFile.println ("WARNING ToolDefinitionValidator.validate() Failed validation: " + currName);
      }
    
    }


  /**
   * Picks the checks by exact match on the type string; a type other than the three known ones
   * adds no content errors.
   */
  private void validateToolContent (
    ToolDefinitionForm toolDef,
    ActionErrors errors)
    {
    String toolType = toolDef.getTypeField ();

    if ("SQL".equals (toolType))
      {
      // Commands and journal entry are checked separately, so both can add an error in one pass.
      ValidationResult sqlResult = _validator.checkSqlCmd (toolDef.getSqlCommands ());

      if (sqlResult.hasError ())
        {
        errors.add (
          LABEL_SQL_COMMANDS,
          new ActionError (sqlResult.getMsgKey ()));
        }

      ValidationResult jrnlResult = _validator.checkJournalEntry (toolDef.getJrnlEntry ());

      if (jrnlResult.hasError ())
        {
        errors.add (
          LABEL_JRNL_ENTRY,
          new ActionError (jrnlResult.getMsgKey ()));
        }
      }
    else if ("CGI/URL".equals (toolType))
      {
      // Only the URL is checked for a CGI/URL tool; method, open mode and field lists are not
      // validated.
      ValidationResult cgiResult = _validator.checkCgiUrl (toolDef.getCgiUrl ());

      if (cgiResult.hasError ())
        {
        errors.add (
          LABEL_CGI_URL,
          new ActionError (cgiResult.getMsgKey ()));
        }
      }
    else if ("Command".equals (toolType))
      {
      // Command tools can carry several platform commands, so their checks are split into their
      // own method.
      validateCmdToolContent (toolDef, errors);
      }
    
    }


  /**
   * Each platform is checked on its own and only when its flag is set; e.g. with Windows and Linux
   * enabled and both commands rejected, two errors are added, under winCmdLabel and linCmdLabel.
   */
  private void validateCmdToolContent (
    ToolDefinitionForm toolDef,
    ActionErrors errors)
    {
    // Reused for each platform; every result is read right after it is assigned, so no result
    // carries over.
    ValidationResult cmdResult;

    if (toolDef.isCmdWinPlaf ())
      {
      cmdResult = _validator.checkExecCmd (toolDef.getCmdWinCmd ());

      if (cmdResult.hasError ())
        {
        errors.add (
          LABEL_WIN_CMD,
          new ActionError (cmdResult.getMsgKey ()));
        }
      }

    if (toolDef.isCmdSolPlaf ())
      {
      cmdResult = _validator.checkExecCmd (toolDef.getCmdSolCmd ());

      if (cmdResult.hasError ())
        {
        errors.add (
          LABEL_SOL_CMD,
          new ActionError (cmdResult.getMsgKey ()));
        }
      }

    if (toolDef.isCmdLinPlaf ())
      {
      cmdResult = _validator.checkExecCmd (toolDef.getCmdLinCmd ());

      if (cmdResult.hasError ())
        {
        errors.add (
          LABEL_LIN_CMD,
          new ActionError (cmdResult.getMsgKey ()));
        }
      }

    if (toolDef.isCmdHpuxPlaf ())
      {
      cmdResult = _validator.checkExecCmd (toolDef.getCmdHpuxCmd ());

      if (cmdResult.hasError ())
        {
        errors.add (
          LABEL_HPUX_CMD,
          new ActionError (cmdResult.getMsgKey ()));
        }
      }

    if (toolDef.isCmdAixPlaf ())
      {
      cmdResult = _validator.checkExecCmd (toolDef.getCmdAixCmd ());

      if (cmdResult.hasError ())
        {
        errors.add (
          LABEL_AIX_CMD,
          new ActionError (cmdResult.getMsgKey ()));
        }
      }

    // Mac's default command is empty, so switching Mac on without typing a command sends "" to
    // checkExecCmd.
    if (toolDef.isCmdMacPlaf ())
      {
      cmdResult = _validator.checkExecCmd (toolDef.getCmdMacCmd ());

      if (cmdResult.hasError ())
        {
        errors.add (
          LABEL_MAC_CMD,
          new ActionError (cmdResult.getMsgKey ()));
        }
      }
    
    }


  }
