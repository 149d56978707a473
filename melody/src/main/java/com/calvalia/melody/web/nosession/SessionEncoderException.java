/*
 * Checked exception type with no fields or constructors of its own.
 */
package com.calvalia.melody.web.nosession;

public class SessionEncoderException extends Exception {
	private static final long serialVersionUID = 5410183718339260743L;
}
