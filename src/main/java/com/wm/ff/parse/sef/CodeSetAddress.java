/*
 * Locates an alternate code set by transaction set, segment ordinal and element address, and
 * registers itself in the index's nested main table.
 */
package com.wm.ff.parse.sef;

public class CodeSetAddress implements Address {
	
	/* where the code set resides in the document */
	String _transactionSet;
	int _segmentOrdinal;
	ElementOrdinalAddress _elemAddress;
	
	public CodeSetAddress(String tSet, int segOrd, ElementOrdinalAddress eAddr) {
		_transactionSet = tSet;
		_segmentOrdinal = segOrd;
		_elemAddress = eAddr;
	}
	
	public String getTransactionSet() { return _transactionSet; }
	public int getSegmentOrdinal() { return _segmentOrdinal; }
	public ElementOrdinalAddress getElementOrdinalAddress() { return _elemAddress; }
	
	/**
	 * AlternateCodeSet.getAddressIndex matches against this string; e.g. set "T", segment 3,
	 * element 2 sub element 1 gives "T/3///2-1".
	 */
	public String toString() {
		return _transactionSet + "/" + _segmentOrdinal + "///" + (_elemAddress == null ? "" : _elemAddress.toString());
	}
	
	public void addToIndex(CodeSetIndex index,AlternateCodeSet set) {
		index.put(this,set);
	}
}
