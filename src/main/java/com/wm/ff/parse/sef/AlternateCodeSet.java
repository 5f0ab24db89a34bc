package com.wm.ff.parse.sef;

import com.wm.ff.parse.NodeValidatorImpl;

import java.util.ArrayList;

/**
 * One alternate code set: a numbered variation of the default codes, applied at one or more
 * addresses.
 */
public class AlternateCodeSet {
	
	/* the ordinal this code set represents */
	protected int _ordinal;

	/* the change to apply to the default sets */
	protected ValidatorChanger _changer1;
	
	/* a second change to apply to the default sets, applied after the first one */
	protected ValidatorChanger _changer2;
	
	/* the addresses this code set is placed at. the same code set may be placed
	 * at many addresses, and an address may point at a composite sub element.
	 */
	protected ArrayList _addresses;
	
	/* the manager this lives under */
	protected ACodeSetManager _mgr;
		
	/**
	 * The addresses list must hold Address objects, since indexing casts each entry.
	 */
	public AlternateCodeSet(int ordinalCode, ValidatorChanger codes, ValidatorChanger additional, ArrayList addresses) {
		super();
		
		_ordinal = ordinalCode;
		_changer1 = codes;
		_changer2 = additional;
		_addresses = addresses;
	}
	
	public ArrayList getAddresses() { return _addresses; }
	
	/**
	 * The changers get the manager before it is stored here, so reference changers can look up
	 * sibling sets.
	 */
	public void setManager(ACodeSetManager mgr) { 
		if (_changer1 != null) {
			_changer1.setManager(mgr);
		}
		if (_changer2 != null) {
			_changer2.setManager(mgr);
		}
		_mgr = mgr;
	}
	
	/**
	 * Matches on each address's string form and returns the first position that matches, or -1
	 * when none matches or the list is null.
	 */
	public int getAddressIndex(String address) {
		int retval = -1;
		
		if (_addresses != null) {
			int size = _addresses.size();
			for (int i = 0; i < size; i++) {
				String s = _addresses.get(i).toString();
				if (s != null && s.equals(address)) {
					retval = i;
					break;
				}
			}
		}
		
		return retval;
	}
	
	public void addAddressesToIndex(CodeSetIndex index) {
		if (_addresses != null) {
			int size = _addresses.size();
			for (int i = 0; i < size; i++) {
				Address address = (Address)_addresses.get(i);
				address.addToIndex(index,this);
			}
		}
	}
				
	/*
	 * the changers modify what they are given, so we work on a copy of the original.
	 * returns null if no codes remain.
	 */
	public NodeValidatorImpl.EDIChoiceValidator modify(NodeValidatorImpl.EDIChoiceValidator original) throws Exception {
		// Copy first so the caller's validator is never changed by the changers.
		NodeValidatorImpl.EDIChoiceValidator retval = original.copy();
		
		if (_changer1 != null) {
			retval = _changer1.modify(retval);
		}
		else {
			// With no first changer the set starts from no codes, and only the second changer can
			// supply some.
			retval.clearValidators();
		}
		
		if (_changer2 != null) {
			retval = _changer2.modify(retval);
		}
		
		// Callers treat null as "no codes", so an empty result is never returned.
		if (retval.isEmpty()) {
			retval = null;
		}
		
		return retval;
	}
}
