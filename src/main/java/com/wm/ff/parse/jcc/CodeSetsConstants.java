/*
 * Gives each token kind an int code, with EOF as 0, and lists in tokenImage a printable form for
 * each kind at the index equal to its code.
 */
package com.wm.ff.parse.jcc;

/**
 * Token literal values.
 */
public interface CodeSetsConstants {
	/**
	 * tokenImage[PLUS_SIGN] is "+" with its quotes, because index 6 holds that entry.
	 */
	int EOF          = 0;
	int NUMBER       = 1;
	int ALPHA_NUM    = 2;
	int RANGE        = 3;
	int OPEN_BRACKET = 4;
	int CLOSE_BRACKET = 5;
	int PLUS_SIGN     = 6;

	/** Lexical state. */
	int DEFAULT = 0;

	/** Literal token values. */
	String[] tokenImage = {
				"<EOF>",
			"<NUMBER>",
			"<ALPHA_NUM>",
			"<RANGE>",
			"\"[\"",
			"\"]\"",
			"\"+\"",
			"\"/\"",
			"\"///\"",
			"\"//\"",
			"\"-\"",
			"\"{\"",
			"\"}\"",
			"\"(\"",
			"\")\"",
			"\"#\"",
			"\",#\"",
			"\"|#\"",
			"\"|\"",
			"\",\"",
			"\"*\"",
		};

}
