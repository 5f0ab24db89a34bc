/*
 * Names an element by ordinal and, optionally, a sub element by composite ordinal, where -1 means
 * none.
 */
package com.wm.ff.parse.sef;

public class ElementOrdinalAddress {
	
	int ordinal = 0;
	int compositeOrdinal = -1;
	
	public ElementOrdinalAddress(int ord) { this(ord,-1); }
	public ElementOrdinalAddress(int ord, int comp) {
		ordinal = ord;
		compositeOrdinal = comp;
	}
	
	public int getOrdinal() { return ordinal; }
	public int getCompositeOrdinal() { return compositeOrdinal; }
	
	/**
	 * Element 4 gives "4"; element 4 with sub element 2 gives "4-2".
	 */
	public String toString() {
		if (compositeOrdinal == -1) {
			return ""+ordinal;
		}
		else {
			return "" + ordinal + "-" + compositeOrdinal;
		}
	}
}
