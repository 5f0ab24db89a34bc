/*
 * Wraps one fixed-length record slice as a single-child element: any index returns the whole text
 * or the element itself, while getFieldString(start, end) and getRawSize defer to the boundary
 * tracker.
 */
package com.wm.ff.parse;

import com.wm.ff.parse.io.CharBoundaryTracker;

/**
 * Implements the ParsedElement interface for fixed length records
 *
 */
public class FixedLengthParsedElement implements ParsedElement {
	protected String _rawData;
	protected String _prepend;
	protected CharBoundaryTracker _tracker;
	protected byte[] _bytes;

	public FixedLengthParsedElement(String rawData, CharBoundaryTracker tracker, byte[] bytes) {
		_rawData = rawData;
		_tracker = tracker;
		_bytes = bytes;
	}

	public String getRawData() {
		String retval = null;

		// The prefix is added only when both parts are non-null: prefix "AB" and data "123" give
		// "AB123".
		if (_prepend == null) {
			retval = _rawData;
		} else if (_rawData == null) {
			retval = _rawData;
		} else {
			retval = _prepend + _rawData;
		}

		return retval;
	}

	/**
	 * Ignores the prefix, unlike getRawData.
	 */
	public String getCleanData() {
		return _rawData;
	}

	public String getFieldString(int index, boolean markGotten) {
		return _rawData;
	}

	public ParsedElement get(int index) {
		return this;
	}

	public ParsedElement get(int index, boolean markGotten) {
		return this;
	}

	/**
	 * Positions are interpreted by the tracker, not by _rawData.
	 */
	public String getFieldString(int start, int end) {
		return _tracker.substring(start, end);
	}

	public boolean[] getElementsGotten() {
		return null;
	}

	public int getChildCount() {
		return 1;
	}

	public void setPrependRawData(String prefix) {
		_prepend = prefix;
	}

	public int getRawSize() {
		return _tracker.size();
	}

	public byte[] getBytes() {
		return _bytes;
	}
}
