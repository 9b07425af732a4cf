package com.velvedex.ncw.tooleditor.admin;

/**
 * Exception class to be thrown by ToolEditorDataManager object.
 */
public class ToolEditorException extends java.lang.Exception {
	
	/**
	 * Constructor Default.
	 */
	public ToolEditorException() {
		super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param message Message for the exception object.
	 */
	public ToolEditorException(String message) {
		super(message);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param cause Root throwable which caused this exeception.
	 */
	public ToolEditorException(Throwable cause) {
		// Wraps store and conversion failures so callers see one exception type.
		super(cause);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param message Message for the exception object.
	 * @param cause Root throwable which caused this exeception.
	 */
	public ToolEditorException(String message, Throwable cause) {
		super(message, cause);
	}
		
}
