/*
 * Records where delimiters of each nesting level fall in a parsed record and serves parts of it as
 * fields and child elements. A root element gets one FieldInfo per delimiter level and receives
 * markField calls as delimiters are found. get then creates child elements that share the root's
 * FieldInfo array, clean data, raw data and clean end, each covering fields [startField, endField)
 * at level finfoIndex. Clean text is cut from the clean data by stored delimiter positions and
 * limited by the clean end set through setRecDelimCount, while raw text comes from the
 * CharBoundaryTracker. A per-level gotten array records which children were read.
 */
package com.wm.ff.parse;

import com.wm.ff.parse.io.CharBoundaryTracker;

public final class DelimitedParsedElement implements ParsedElement {
	/**
	 * One FieldInfo per delimiter level, level 0 outermost; child elements hold the same array and
	 * entries, not copies.
	 */
	protected FieldInfo[] _finfo;
	protected CharBoundaryTracker _tracker;
	protected String _cleanData;
	protected String _rawData;
	protected String _prepend;
	protected int _recDelimSize;
	protected int _finfoIndex;
	protected int _startField;
	protected int _endField;
	/**
	 * Index in the clean data where trailing record delimiters begin; 0 means unset, so no
	 * trimming happens.
	 */
	protected int _cleanEnd;
	protected int _size;
	/**
	 * Index of this element's first child in the next level's FieldInfo, taken from the offset
	 * stored with the start boundary.
	 */
	protected int _childStart;
	protected int _childEnd;
	protected byte[] _bytes;
	protected boolean _isValidFieldIndex;
	public static final boolean DEBUG = false;

	public DelimitedParsedElement(int start, int end, int finfoIndex, DelimitedParsedElement element) {
		_startField = start;
		_endField = end;
		_finfoIndex = finfoIndex;
		_tracker = element._tracker;
		_finfo = element._finfo;
		_cleanData = element._cleanData;
		_rawData = element._rawData;
		_cleanEnd = element._cleanEnd;
		// The index runs past the last level when there are no child elements
		if (_finfoIndex < _finfo.length) {
			_isValidFieldIndex = true;
			// A boundary's offset is the boundary index the next level returned when that
			// delimiter was marked, so the two offsets bracket this element's children.
			_childStart = _finfo[_finfoIndex].getOffset(_startField);
			_childEnd = _finfo[_finfoIndex].getOffset(_endField);
		}
		computeSize();
	}

	public DelimitedParsedElement(int numDelimiters) {
		_finfo = new FieldInfo[numDelimiters];
		_isValidFieldIndex = true;
		// One FieldInfo per delimiter level, created up front
		for (int i = 0; i < _finfo.length; i++) {
			_finfo[i] = new FieldInfo(20);
		}
	}

	protected void computeSize() {
		_size = _childEnd - _childStart;
	}

	public void setTracker(CharBoundaryTracker tracker) {
		_tracker = tracker;
	}

	/**
	 * Marks the delimiter at every level from the deepest up to delimLevel, deepest first, because
	 * a higher-level delimiter also ends the fields below it. Each level returns the index it
	 * stored, which becomes the offset of the next shallower boundary. For example, with two
	 * levels and a level-0 delimiter, level 1 stores index n and returns it, then level 0 stores
	 * its boundary with offset n.
	 */
	public void markField(int charPos, int delimLevel, int rawPos) {
		int start = _finfo.length - 1;
		int offset = -1;

		if (delimLevel == 0) {
			// Only a level-0 delimiter closes a field of the root, so only it advances the end
			// field.
			_endField++;
			_size++;
			_childEnd = _size;
		}
		if (delimLevel == 1) {
			_size++;
			_childEnd = _size;
		}
		for (int i = start; i >= delimLevel; i--) {
			offset = _finfo[i].markField(charPos, offset, rawPos);
		}
	}

	public void setRawData(String rawData) {
		_rawData = rawData;
	}

	/**
	 * Return the raw data of this element, preceded by the prepended data
	 * if any was set.
	 */
	@Override
	public String getRawData() {
		String retval = "";
		// Without a prepend the raw data is returned as is; with a prepend but null raw data, null
		// is returned.
		if (_prepend == null) {
			retval = _rawData;
		} else {
			if (_rawData == null) {
				retval = _rawData;
			} else {
				retval = _prepend + _rawData;
			}
		}

		return retval;
	}

	public void setCleanData(String cleanData) {
		_cleanData = cleanData;
	}

	@Override
	public String getCleanData() {
		String retval = "";
		if (_isValidFieldIndex) {
			FieldInfo f = _finfo[_finfoIndex];
			int start = f.getPos(_startField);
			int end = f.getPos(_endField);
			// Boundary positions point at the delimiter itself, so a nonzero start skips it;
			// position 0 is the start of the data, with no delimiter before it.
			if (start != 0) {
				start++;
			}
			end = getCleanEnd(end);

			// An empty or out-of-range span gives the empty string.
			if (start <= end && end <= _cleanData.length() && start >= 0) {
				retval = _cleanData.substring(start, end);
			}
		}
		return retval;
	}

	@Override
	public String getFieldString(int index, boolean markGotten) {
		String retval = "";
		// At the deepest level there are no subfields, so only index 0 is served, as this
		// element's whole clean text.
		if (_finfoIndex + 1 >= _finfo.length) {
			if (index == 0) {
				retval = getCleanData();
			}
		} else {
			if (markGotten)
				markGotten(index);
			if (_isValidFieldIndex) {
				FieldInfo finfo = _finfo[_finfoIndex + 1];
				// The child index is relative to this element's first child; with _childStart 4
				// and index 1, next-level boundaries 5 and 6 bound the field.
				int start = _childStart + index;
				int end = finfo.getPos(start + 1);
				start = finfo.getPos(start);
				// Only the first field of the first element starts at position 0 with no delimiter
				// to skip.
				if (_startField != 0 || index != 0) {
					start++;
				}
				end = getCleanEnd(end);
				if (end > 0 && end <= _cleanData.length())
					retval = _cleanData.substring(start, end);
			}
		}
		return retval;
	}

	/**
	 * Limit end to the clean end, which excludes the trailing record
	 * delimiters, when a clean end is set.
	 */
	protected int getCleanEnd(int end) {
		if (end > _cleanEnd && _cleanEnd != 0)
			end = _cleanEnd;
		return end;
	}

	protected void markGotten(int index) {
		if (_finfoIndex + 1 < _finfo.length) {
			_finfo[_finfoIndex + 1].markGotten(index + _childStart);
		}
	}

	public void setRecDelimCount(int recDelimCount) {
		// Removes the trailing record delimiter characters from the clean end and asks the tracker
		// to drop the same number from raw output.
		_cleanEnd = _cleanData.length() - recDelimCount;
		if (_tracker != null) {
			_tracker.setTrimLastNChars(recDelimCount);
		}
	}

	@Override
	public ParsedElement get(int index) {
		return get(index, true);
	}

	@Override
	public ParsedElement get(int index, boolean markGotten) {
		int nextindex = _finfoIndex + 1;
		if (markGotten) {
			markGotten(index);
		}

		int start = _childStart + index;
		int end = start + 1;
		// The child covers one field at the next level, and its constructor derives its own child
		// range from that level's offsets.
		return new DelimitedParsedElement(start, end, nextindex, this);
	}

	@Override
	public String getFieldString(int start, int end) {
		FieldInfo finfo = null;
		int index = _finfoIndex;
		finfo = _finfo[index];
		// Raw positions are used here so the tracker can map this element's span, together with
		// start and end, onto raw characters.
		int startChar = finfo.getRawPos(_startField);
		if (startChar != 0)
			startChar++;
		int endChar = finfo.getRawPos(_endField);

		return _tracker.substring(startChar, start, endChar, end);
	}

	@Override
	public boolean[] getElementsGotten() {
		boolean[] retval = null;
		if (_finfo.length > _finfoIndex + 1) {
			boolean[] gotten = _finfo[_finfoIndex + 1].getGotten();
			if (gotten != null) {
				// Copies only this element's slice of the next level's flags; the result is null
				// when nothing at that level has been marked.
				retval = new boolean[_size];
				System.arraycopy(gotten, _childStart, retval, 0, _size);
			}
		}
		return retval;
	}

	@Override
	public int getChildCount() {
		return _size;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Size = " + getChildCount());
		buf.append(" Start Field: ");
		buf.append(_startField);
		buf.append(" End Field: ");
		buf.append(_endField);
		buf.append(" index = " + _finfoIndex + "\n");		
		buf.append(" childstart = " + _childStart);
		buf.append(" childend = " + _childEnd);
		buf.append("\n");
		for (int i = 0; i < _finfo.length; i++) {
			buf.append("  " + _finfo[i].toString() + "\n");
		}
		buf.append("CleanData='" + _cleanData + "'");
		return buf.toString();
	}

	class FieldInfo {
		protected int[] _fieldBoundaries;
		protected int[] _rawFieldBoundaries;
		protected int[] _offsets;
		protected int _fieldCount;
		protected boolean[] _gotten;

		public FieldInfo(int bufSize) {
			_fieldBoundaries = new int[bufSize];
			_offsets = new int[bufSize];
			_rawFieldBoundaries = new int[bufSize];
			// The first field is always at offset 0, so start reading fields
			// from 1.  This is because it is confusing to tell the difference
			// between offset 0 and unitialized field boundaries array elements
			_fieldCount = 1;
		}

		public int getCount() {
			return _fieldCount;
		}

		/**
		 * @param pos the position of the delimiter (not the first char after
		 *        the delim)
		 */
		public int markField(int pos, int offset, int rawPos) {
			// The index returned is the one the boundary was stored at, which markField keeps as
			// the offset of the next shallower level.
			int retval = _fieldCount;
			_fieldBoundaries[_fieldCount] = pos;
			_offsets[_fieldCount] = offset;
			_rawFieldBoundaries[_fieldCount] = rawPos;
			_fieldCount++;
			// grow the _fieldBoundaries array if necessary
			if (_fieldCount >= _fieldBoundaries.length) {
				int[] tmp = new int[_fieldBoundaries.length * 2];
				System.arraycopy(_fieldBoundaries, 0, tmp, 0, _fieldBoundaries.length);
				_fieldBoundaries = tmp;

				tmp = new int[_fieldBoundaries.length * 2];
				System.arraycopy(_offsets, 0, tmp, 0, _offsets.length);
				_offsets = tmp;

				tmp = new int[_fieldBoundaries.length * 2];
				System.arraycopy(_rawFieldBoundaries, 0, tmp, 0, _rawFieldBoundaries.length);
				_rawFieldBoundaries = tmp;
			}
			return retval;
		}

		/**
		 * Get the position of the delimiter at the given field boundary
		 */
		public int getPos(int pos) {
			return _fieldBoundaries[pos];
		}

		/**
		 * @return the character position of the delimiter.
		 */
		public int getRawPos(int pos) {
			return _rawFieldBoundaries[pos];
		}

		public void markGotten(int pos) {
			if (_gotten == null) {
				// Created on first use with one flag per field, which is the boundary count less
				// the unused slot 0.
				_gotten = new boolean[_fieldCount - 1];
			}
			_gotten[pos] = true;
		}

		public boolean[] getGotten() {
			return _gotten;
		}

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("FieldInfo; count = " + _fieldCount + "; ");
			boolean started = false;
			for (int i = 0; i < _fieldCount; i++) {
				if (started)
					buf.append(", ");
				else
					started = true;
				buf.append("(" + _fieldBoundaries[i] + ", " + _offsets[i] + ")");
			}
			if (_gotten != null) {
				buf.append("\r\nGotten:");
				for (int i = 0; i < _gotten.length; i++) {
					buf.append(_gotten[i] ? "T" : "F");
				}
			}
			return buf.toString();
		}

		public int getOffset(int pos) {
			return _offsets[pos];
		}
	}

	@Override
	public void setPrependRawData(String string) {
		_prepend = string;
	}

	@Override
	public int getRawSize() {
		return _tracker.size();
	}

	public void setBytes(byte[] bytes) {
		_bytes = bytes;
	}

	@Override
	public byte[] getBytes() {
		return _bytes;
	}
}
