/*
 * One step that changes a choice validator, linked to the manager holding its alternate code sets.
 */
package com.wm.ff.parse.sef;

import com.wm.ff.parse.NodeValidatorImpl;

public interface ValidatorChanger {
	public NodeValidatorImpl.EDIChoiceValidator modify(NodeValidatorImpl.EDIChoiceValidator original) throws Exception;
	public void setManager(ACodeSetManager mgr);
}
