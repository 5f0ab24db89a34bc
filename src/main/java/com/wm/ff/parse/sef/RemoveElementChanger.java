/*
 * Removes a parsed set of codes from the validator it is given and ignores the manager.
 */
package com.wm.ff.parse.sef;

import com.wm.ff.parse.NodeValidatorImpl;

public class RemoveElementChanger implements ValidatorChanger {
	
	protected NodeValidatorImpl.EDIChoiceValidator _toRemove;
	
	/**
	 * A null string, or one that fails to parse, is only logged, leaving _toRemove null so modify
	 * returns the original unchanged.
	 */
	public RemoveElementChanger(String toRemove) {
		if (toRemove != null) {
			try {
				_toRemove = new NodeValidatorImpl.EDIChoiceValidator(toRemove);
			}
			catch (Exception e) {
				System.err.println("\n\ncouldn't parsE: " + toRemove);
				e.printStackTrace();
			}
		}
		else {
			System.out.println("null code set to remove");
		}
	}
	
	public NodeValidatorImpl.EDIChoiceValidator modify(NodeValidatorImpl.EDIChoiceValidator original) throws Exception {
		if (_toRemove != null) {
			original.remove(_toRemove);
		}
		
		return original;
	}

	public void setManager(ACodeSetManager mgr) {}
}
