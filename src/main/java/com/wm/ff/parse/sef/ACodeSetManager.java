/*
 * Holds the array of alternate code sets, links each one back to this manager when constructed,
 * and hands them out by zero-based index or loads all their addresses into a code set index.
 */
package com.wm.ff.parse.sef;

public class ACodeSetManager  {
	
	protected AlternateCodeSet[] _altSets;
	
	public ACodeSetManager(AlternateCodeSet[] alternates) {
		_altSets = alternates;
		setManager();
	}
	
	protected void setManager() {
		if (_altSets != null) {
			for (int i = 0; i < _altSets.length; i++) {
				_altSets[i].setManager(this);
			}
		}
	}
	
	public int getAltSetCount() { return _altSets == null ? 0 : _altSets.length; }
	
	/**
	 * A null array or an index out of range gives null rather than an exception.
	 */
	public AlternateCodeSet getAlternateCodeSet(int index) {
		AlternateCodeSet retval = null;
		if (_altSets != null && index >= 0 && index < _altSets.length) {
			retval = _altSets[index];
		}
		return retval;
	}
	
	public void addSetsToIndex(CodeSetIndex index) {
		if (_altSets != null) {
			for (int i = 0; i < _altSets.length; i++) {
				_altSets[i].addAddressesToIndex(index);
			}
		}
	}
}
