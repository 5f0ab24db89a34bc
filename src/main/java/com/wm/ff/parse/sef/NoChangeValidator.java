/*
 * Changer that returns the validator it is given untouched and ignores the manager.
 */
package com.wm.ff.parse.sef;

import com.wm.ff.parse.NodeValidatorImpl;

public class NoChangeValidator implements ValidatorChanger {

	public NoChangeValidator() {}
	
	public NodeValidatorImpl.EDIChoiceValidator modify(
		NodeValidatorImpl.EDIChoiceValidator original) {
		return original;
	}

	public void setManager(ACodeSetManager mgr) {}
}
