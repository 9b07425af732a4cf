/*
 * Immutable outcome of one validation check: either the shared, error-free NO_ERROR, or an error
 * that has a message key and optional parameters.
 */
package com.velvedex.ncw.tooleditor.admin;

public class ValidationResult {
	
	public static final ValidationResult NO_ERROR = new ValidationResult();
	
	private boolean _error = false;
	private String _msgKey = null;
	private String[] _msgParams = null;
	
	/**
	 * Package-private, and it always marks an error; msgParams may be null.
	 */
	ValidationResult(final String msgKey, final String[] msgParams) {
		_error = true;
		_msgKey = msgKey;
		_msgParams = msgParams;
	}
	
	private ValidationResult() {
		_error = false;
	}
	
	public boolean hasError() {
		return _error;
	}
	
	public String getMsgKey() {
		return _msgKey;
	}
	
	public String[] getMsgParams() {
		return _msgParams;
	}
	

}
