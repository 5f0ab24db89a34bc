/*
 * Changes a choice validator by adding or filtering against codes parsed from a string. The
 * constructor first rewrites known colon-joined code sequences into comma-separated ones, then
 * parses the result. setAppend chooses between adding the parsed codes to the original and
 * filtering the original by them.
 */
package com.wm.ff.parse.sef;

import com.wm.ff.parse.NodeValidatorImpl;

public class AddElementChanger implements ValidatorChanger {
	
	/**
	 * Each pair maps a sequence to its replacement, and only the first match of each is rewritten,
	 * e.g. "X,LT:M" becomes "X,L,T,M".
	 */
	private static final String[][] FIXES = new String[][] {
	    {"LT:M","L,T,M"},
		{"BU:D","BU,D"},
		{"A:AA","A,AA"},
		{"PFH:PG","PFH,PG"},
		{"BU:C","BU,C"},
		{"CE:D","CE,D"}
	};
	
	protected NodeValidatorImpl.EDIChoiceValidator _toAdd;

	/* indicates whether we replace the current codes or add to the current codes */
	protected boolean _append = false;
	
	public AddElementChanger(String toAdd) {
		
		// A null or blank string leaves _toAdd null, which makes modify do nothing in append mode
		// and clear all validators otherwise.
		if (toAdd != null && toAdd.trim().length() > 0) {
			try {
				for (int i = 0; i < FIXES.length; i++) {
					toAdd = fix1(toAdd,FIXES[i][0],FIXES[i][1]);
				}
				_toAdd = new NodeValidatorImpl.EDIChoiceValidator(toAdd);
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.toString() + "('" + toAdd + "')");
			}
		}
	}
	
	public void setAppend(boolean append) { _append = append; }

	public NodeValidatorImpl.EDIChoiceValidator modify(NodeValidatorImpl.EDIChoiceValidator original) throws Exception {
		if (_append) {
			if (_toAdd != null) {
				original.add(_toAdd);
			}
		}
		else {
			if (_toAdd != null) {
				original.filter(_toAdd);
			}
			else {
				original.clearValidators();
			}
		}
		
		return original;
	}

	public void setManager(ACodeSetManager mgr) {}

	/* replaces the first occurrence of a malformed code sequence with its corrected form */
	public static String fix1(String toAdd, String bad, String good) {
		int err = toAdd.indexOf(bad);
		if (err >= 0) {
			String s1 = toAdd.substring(0,err);
			String s2 = toAdd.substring(err + bad.length());
			toAdd = s1 + good + s2;
		}
		return toAdd;
	}
}
