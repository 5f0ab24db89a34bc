/*
 * Checked exception that carries no message, cause or state of its own.
 */
package com.wm.ff.parse;

public class TooManyErrorsException extends java.lang.Exception {

	public TooManyErrorsException() {
		super();
	}

}
