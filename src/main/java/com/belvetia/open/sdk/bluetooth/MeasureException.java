/*
 * Unchecked exception carrying an ExceptionType, whose text also serves as the exception message.
 */
package com.belvetia.open.sdk.bluetooth;

public class MeasureException extends RuntimeException {

	private ExceptionType type;

	public MeasureException(ExceptionType type) {
		super(type.toString());
		this.type = type;
	}

	public ExceptionType getType() {
		return type;
	}
}
