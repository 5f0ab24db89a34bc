/*
 * Lets an address register an alternate code set in the part of a CodeSetIndex that fits its kind.
 */
package com.wm.ff.parse.sef;

public interface Address {
	public void addToIndex(CodeSetIndex index,AlternateCodeSet set);
}
