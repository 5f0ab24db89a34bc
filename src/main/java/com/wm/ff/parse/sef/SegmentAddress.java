/*
 * Places an alternate code set by segment name and element address in the index's flat segment
 * table.
 */
package com.wm.ff.parse.sef;

public class SegmentAddress implements Address {
	String _segName;
	ElementOrdinalAddress _elemOrd;
	
	public SegmentAddress(String segName,ElementOrdinalAddress elemOrd) {
		_segName = segName;
		_elemOrd = elemOrd;
	}

	public void addToIndex(CodeSetIndex index,AlternateCodeSet set) {
		index.putSegmentAddress(this,set);
	}
	
	/**
	 * CodeSetIndex.getSegmentAlternate rebuilds this form for its lookup, e.g. "//S/3-1".
	 */
	public String toString() {
		return "//" + _segName + "/" + _elemOrd.toString();
	}
}
