/*
 * Looks up alternate code sets by location in three tables, filled through Address.addToIndex.
 * Code set addresses go into a nested main table reached by transaction set, segment ordinal and
 * element ordinal. Segment and composite addresses go into flat tables keyed by their string form,
 * so lookups rebuild that string from the arguments. The hasAlternateCodeSets overloads report
 * whether an entry exists at a given depth, and dump writes the main table's keys as an indented
 * tree.
 */
package com.wm.ff.parse.sef;

import java.util.HashMap;
import java.util.Iterator;

public class CodeSetIndex {
	
	/**
	 * Maps transaction set to segment ordinal to element ordinal to a last map that holds the set
	 * under NO_COMPOSITE_KEY for a whole element or under the composite ordinal for a sub element.
	 */
	protected HashMap _mainIndex;
	
	/**
	 * A string key cannot clash with the Integer composite ordinals stored in the same map.
	 */
	protected static final String NO_COMPOSITE_KEY = "noComposite";
	
	/* segment and composite indices, keyed by fully defined addresses.
	 * they're different from the _mainIndex, which is nested by transaction set,
	 * segment ordinal and element ordinal.
	 */
	protected HashMap _segIndex;
	protected HashMap _compIndex;
	
	
	public CodeSetIndex() { 
		_mainIndex = new HashMap();
		_segIndex = new HashMap();
		_compIndex = new HashMap();
	}
	
	/**
	 * A later set for the same address string replaces the earlier one.
	 */
	public void putSegmentAddress(SegmentAddress address, AlternateCodeSet set) {
		_segIndex.put(address.toString(),set);
	}
	public void putCompositeAddress(CompositeAddress address, AlternateCodeSet set) {
		_compIndex.put(address.toString(),set);
	}
	
	public AlternateCodeSet getSegmentAlternate(String name, int ordinal) {
		AlternateCodeSet retval = null;
		// The key must match SegmentAddress.toString: name "S" and ordinal 3 give "//S/3", and the
		// three-argument form with composite 1 gives "//S/3-1".
		SegmentAddress add = new SegmentAddress(name,new ElementOrdinalAddress(ordinal));
		retval = (AlternateCodeSet) _segIndex.get(add.toString());
		return retval;
	}
	public AlternateCodeSet getSegmentAlternate(String name, int ordinal, int compOrdinal) {
		AlternateCodeSet retval = null;
		SegmentAddress add = new SegmentAddress(name,new ElementOrdinalAddress(ordinal,compOrdinal));
		retval = (AlternateCodeSet) _segIndex.get(add.toString());
		return retval;
	}
	public AlternateCodeSet getCompositeAlternate(String name, int ordinal) {
		AlternateCodeSet retval = null;
		CompositeAddress add = new CompositeAddress(name,ordinal);
		retval = (AlternateCodeSet) _compIndex.get(add.toString());
		return retval;
	}
		
	public void put(CodeSetAddress address,AlternateCodeSet set) {
		HashMap tSetIndex = (HashMap) _mainIndex.get(address.getTransactionSet());
		if (tSetIndex == null) {
			tSetIndex = new HashMap();
			_mainIndex.put(address.getTransactionSet(),tSetIndex);
		}
		// The int ordinal is boxed to an Integer, which equals the new Integer keys built in
		// getElementIndex, so put and the lookups reach the same map.
		HashMap segmentIndex = (HashMap)tSetIndex.get(address.getSegmentOrdinal());
		if (segmentIndex == null) {
			segmentIndex = new HashMap();
			tSetIndex.put(address.getSegmentOrdinal(),segmentIndex);
		}
		ElementOrdinalAddress elemAddress = address.getElementOrdinalAddress();
		Integer elemKey = new Integer(elemAddress.getOrdinal());
		HashMap elementIndex = (HashMap)segmentIndex.get(elemKey);
		if (elementIndex == null) {
			elementIndex = new HashMap();
			segmentIndex.put(elemKey,elementIndex);
		}
		// -1 marks an address naming the whole element rather than a sub element.
		if (elemAddress.getCompositeOrdinal() == -1) {
			elementIndex.put(NO_COMPOSITE_KEY,set);
		}
		else {
			elementIndex.put(new Integer(elemAddress.getCompositeOrdinal()),set);
		}
	}

	public boolean hasAlternateCodeSets(String transactionSet) {
		return _mainIndex.get(transactionSet) != null;
	}

	/**
	 * True once any set is stored anywhere in that segment.
	 */
	public boolean hasAlternateCodeSets(String transactionSet, int segmentOrdinal) {
		return getElementIndex(transactionSet, segmentOrdinal) != null;
	}

	public boolean hasAlternateCodeSets(
		String transactionSet,
		int segmentOrdinal,
		int elementOrdinal) 
	{
		return getElemCompIndex(transactionSet, segmentOrdinal, elementOrdinal) != null;
	}

	/**
	 * Unlike the shorter overloads, this checks for a stored set, not only for an intermediate
	 * map.
	 */
	public boolean hasAlternateCodeSets(
		String transactionSet,
		int segmentOrdinal,
		int elementOrdinal,
		int subElementOrdinal) 
	{
		return getAlternateCodeSet(transactionSet, segmentOrdinal, elementOrdinal,subElementOrdinal) != null;
	}

	protected HashMap getSegmentIndex(String tSet) {
		return (HashMap) _mainIndex.get(tSet);
	}
	
	protected HashMap getElementIndex(String tSet, int segOrdinal) {
		HashMap retval = null;
		HashMap segIndex = getSegmentIndex(tSet);
		
		if (segIndex != null) {
			retval = (HashMap)segIndex.get(new Integer(segOrdinal));
		}
		return retval;
	}
	
	protected HashMap getElemCompIndex(String tset, int segOrd, int elemOrd) {
		HashMap retval = null;
		HashMap elemIndex = getElementIndex(tset,segOrd);
		if (elemIndex != null) {
			retval = (HashMap)elemIndex.get(new Integer(elemOrd));
		}
		return retval;
	}
	
	/**
	 * Returns only the whole-element set; a set stored for a sub element of the same element is
	 * not returned here.
	 */
	public AlternateCodeSet getAlternateCodeSet(
		String transactionSet, 
		int segmentOrdinal, 
		int elementOrdinal) 
	{
		AlternateCodeSet retval = null;
		HashMap index = getElemCompIndex(transactionSet,segmentOrdinal,elementOrdinal);
		
		if (index != null) {
			retval = (AlternateCodeSet) index.get(NO_COMPOSITE_KEY);
		}
		return retval;
	}
	
	/**
	 * A compositeOrdinal of -1 finds nothing, because whole-element sets are stored under
	 * NO_COMPOSITE_KEY.
	 */
	public AlternateCodeSet getAlternateCodeSet(
		String transactionSet, 
		int segmentOrdinal, 
		int elementOrdinal,
		int compositeOrdinal) 
	{
		AlternateCodeSet retval = null;
		HashMap index = getElemCompIndex(transactionSet,segmentOrdinal,elementOrdinal);
		if (index != null) {
			retval = (AlternateCodeSet) index.get(new Integer(compositeOrdinal));
		}
		return retval;
	}
	
	
	protected String dump() {
		return dump(_mainIndex,"");
	}
	
	/**
	 * Writes each key on its own line, adding three spaces of indent per level; leaf values are
	 * not written, and each map's size goes to standard output.
	 */
	protected String dump(HashMap index, String prefix) {
		StringBuffer buf = new StringBuffer();
		Iterator i = index.keySet().iterator();
System.out.println("Size = " + index.size());
		while (i.hasNext()) {
			Object key = i.next();
			Object obj = index.get(key);
			if (obj instanceof HashMap) {
				HashMap map = (HashMap)index.get(key);
				buf.append(prefix).append("key = ").append(key).append("\r\n");
				buf.append(dump(map,prefix+"   "));
			}
			else {
				buf.append(prefix).append("key = ").append(key).append("\r\n");
			}
		}
		
		return buf.toString();
	}

}
