package com.zalmevel.ebuilder.form.fieldinterface.exception;

/**
 * Unchecked, so callers need not declare it when a field type is unsupported.
 */
public class NotSupportedFieldException extends RuntimeException {

	public NotSupportedFieldException() {
		super();
	}

	public NotSupportedFieldException(String message) {
		super(message);
	}

}
