/*
 * Presents a parsed segment whose child 1 holds its fields as one flat list: index 0 reads from
 * the wrapped element, and index n reads field n − 1 of child 1. For a segment with 3 fields
 * getChildCount is 4, and get(2) returns field 1. Reads with markGotten set record their index in
 * _gotten, sized to that count, so indexes must lie below it; getFieldString(start, end) and the
 * raw-data calls pass to the wrapped element unshifted.
 */
package com.wm.ff.parse;

public class TradacomsElement implements ParsedElement {
	protected ParsedElement _orig;
	protected ParsedElement _fields;
	protected boolean[] _gotten;
	
	public TradacomsElement(ParsedElement elem) {
		_orig = elem;
		// Read with markGotten false so building the wrapper marks nothing on the wrapped element.
		_fields = _orig.get(1, false);
		int size = getChildCount();
		_gotten = new boolean[size];
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getRawData()
	 */
	public String getRawData() {
		return _orig.getRawData();
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getCleanData()
	 */
	public String getCleanData() {
		return _orig.getCleanData();
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getFieldString(int, boolean)
	 */
	public String getFieldString(int index, boolean markGotten) {
		String retval = null;
		if(markGotten)
			mark(index);
		if(index == 0) {
			retval = _orig.getFieldString(index, false);
		} else {
			retval = _fields.getFieldString(index -1, false);
		}
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#get(int)
	 */
	public ParsedElement get(int index) {
		return get(index, true);
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#get(int, boolean)
	 */
	public ParsedElement get(int index, boolean markGotten) {
		ParsedElement retval = null;
		if(markGotten)
			mark(index);
		if(index == 0) {
			retval = _orig.get(index, false);
		} else {
			retval = _fields.get(index - 1, false);
		}
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getFieldString(int, int)
	 */
	public String getFieldString(int start, int end) {
		return _orig.getFieldString(start, end);
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getElementsGotten()
	 */
	public boolean[] getElementsGotten() {
		return _gotten;
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getChildCount()
	 */
	public int getChildCount() {
		return _fields.getChildCount() + 1;   //count the segment id as first element
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#setPrependRawData(java.lang.String)
	 */
	public void setPrependRawData(String string) {
		_orig.setPrependRawData(string);
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getRawSize()
	 */
	public int getRawSize() {
		return _orig.getRawSize();
	}

	/* (non-Javadoc)
	 * @see com.wm.ff.parse.ParsedElement#getBytes()
	 */
	public byte[] getBytes() {
		return _orig.getBytes();
	}

	protected void mark(int index) {
		_gotten[index] = true;
	}
}
