/*
 * Checked exception that only wraps a detail message and an underlying cause.
 */
package com.torletor.sentientproducts.android.shared.exceptions;

public class NoTokenException extends Exception{
	public NoTokenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
