/*
 * Extends the add changer so its result also gains the codes of other alternate code sets named by
 * number. Each referenced set is applied to its own copy of the original before the base change
 * runs, and the results are added afterwards. setManager must be called before modify, since
 * references are resolved through the manager.
 */
package com.wm.ff.parse.sef;

import com.wm.ff.parse.NodeValidatorImpl;

public class ReferenceChanger extends AddElementChanger {
	
	protected ACodeSetManager _manager;
	protected int[] _references;
	
	public ReferenceChanger(int[] refs, String toAdd) {
		super(toAdd);
		_references = refs;
	}

	public NodeValidatorImpl.EDIChoiceValidator modify(NodeValidatorImpl.EDIChoiceValidator original) throws Exception {
		
		NodeValidatorImpl.EDIChoiceValidator[] tmp = null;
		if (_references != null) {
			tmp = new NodeValidatorImpl.EDIChoiceValidator[_references.length];
			for (int i = 0; i < _references.length; i++)	 {
				tmp[i] = original.copy();
				// References are one-based, so 1 selects index 0; an unknown reference leaves the
				// copy unchanged, and a set that empties the copy returns null, which is skipped
				// below.
				AlternateCodeSet alt = _manager.getAlternateCodeSet(_references[i]-1);
				if (alt != null) {
					tmp[i] = alt.modify(tmp[i]);
				}
			}
		}
		
		original = super.modify(original);
		
		if (tmp != null) {
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i] != null) {
					original.add(tmp[i]);
				}
			}
		}
		
		return original;
	}

	public void setManager(ACodeSetManager mgr) {
		_manager = mgr;
	}
	
}
