/*
 * Checks prompt input for the tool editor and reports each problem as a ValidationResult that
 * carries a message key with no parameters, or else the shared NO_ERROR. The existence checks ask
 * the server prompt store manager on every call.
 */
package com.velvedex.ncw.tooleditor.admin;

import com.velvedex.ncw.tools.prompt.ServerPromptStoreManager;
import com.velvedex.wave.utility.Utility;

public class PromptValidator {
	public ValidationResult checkDuplicatePrompt(String promptName) {
		if (ServerPromptStoreManager.getInstance().promptExists(promptName))
		{
			return new ValidationResult("error.prompt.duplicate", null);
		}
		else
		{
			return ValidationResult.NO_ERROR;
		}
	}
	
	/**
	 * The empty check runs first, so a null or empty name is reported as empty and never reaches
	 * the character check.
	 */
	public ValidationResult checkPromptName(String promptName) {
		if (Utility.isEmpty(promptName))
		{
			return new ValidationResult("error.promptname.empty", null);
		}
		else if (!Utility.validateNameString(promptName))
		{
			return new ValidationResult("error.promptname.invalidchar", null);
		}
		else
		{
			return ValidationResult.NO_ERROR;
		}
	}
	
	
	public ValidationResult checkSqlCmd(String sqlCmd) {
		if ( Utility.isEmpty(sqlCmd) )
		{
			return new ValidationResult("error.sqlcmd.empty", null);
		}
		else
		{
			return ValidationResult.NO_ERROR;
		}
	}

	public ValidationResult checkPromptExists(String promptName) {
		if (!ServerPromptStoreManager.getInstance().promptExists(promptName))
		{
			return new ValidationResult("error.prompt.notexist", null);
		}
		else
		{
			return ValidationResult.NO_ERROR;
		}		
	}	
	
}
