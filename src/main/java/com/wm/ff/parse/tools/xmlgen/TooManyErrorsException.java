/*
 * An unchecked exception with no message or state of its own, so it can be thrown without a throws
 * declaration.
 */
package com.wm.ff.parse.tools.xmlgen;

public class TooManyErrorsException extends RuntimeException {
}
