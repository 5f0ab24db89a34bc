package com.wm.ff.parse.io;

import java.io.IOException;

/**
 * Problem writing out encoding of the data.
 * For example a character does not have a valid encoding
 * in the specified locale.
 * <br/>
 */

public class EncodingException extends IOException {

	/**
	 * An IOException so encoding failures pass through the existing IOException paths.
	 */
	public EncodingException(String message) {
		super(message);
	}

}
