package com.wm.ff.parse.sef;

/**
 * Where an alternate code set applies to a sub element of a composite, wherever the composite is
 * used.
 */
public class CompositeAddress implements Address {
	String _compositeName;
	int _ordinal;

	public CompositeAddress(String compositeName, int ordinal) {
		_compositeName = compositeName;
		_ordinal = ordinal;
	}

	/**
	 * The set is indexed by composite name and sub element, for whatever segment uses the
	 * composite.
	 */
	public void addToIndex(CodeSetIndex index,AlternateCodeSet set) {
		index.putCompositeAddress(this,set);
	}

	public String toString() {
		// Gives, for example, "///C001/2" for the second sub element of C001; lookups rebuild this
		// string to find the set.
		return "///" + _compositeName + "/" + _ordinal;
	}
}
