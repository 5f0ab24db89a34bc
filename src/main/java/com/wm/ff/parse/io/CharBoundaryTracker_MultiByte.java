/*
 * Maps byte positions in a stream to character indexes in a decoded String, so that a byte range
 * can be cut out of the text as a substring. readAChar is called once for each decoded character
 * with its size in bytes. For each byte it records the char index where a substring starting there
 * begins (_startIndex) and where one ending there stops (_endIndex). It also records the byte
 * position of each char (_reverseIndex). Zero-byte characters are counted and later folded into
 * start indexes by checkZero, which getStartPosition also runs before reading. setData must be
 * called before substring or size.
 */
package com.wm.ff.parse.io;

/**
 * Contains the start/end boundaries  for each character in the stream.
 */

public final class CharBoundaryTracker_MultiByte implements CharBoundaryTracker {
  protected String   _data;

  public final static int RESIZE_FACTOR = 2;

  /**
   * current position in the Buffer
   */
  protected int _pos;
  protected int _oneLess;
  protected int _charCount;
  protected int _oneMore;
  /**
   * For a byte inside a multi-byte char, the start index is the next char and the end index is the
   * current char, so a range that splits a char leaves that char out.
   */
  protected int[] _startIndex;
  protected int[] _endIndex;
  /**
   * Maps a char index to a byte position; readAChar writes the entry for the newest char after
   * every call.
   */
  protected int[] _reverseIndex;
  private int _end;
  /**
   * Counts the zero-byte chars seen since the last checkZero; _zeroIndex is the first byte
   * position whose start index they shift.
   */
  protected int  _zeroCount;
  protected int  _zeroIndex;
  /**
   * Set when a zero-byte char arrives before any byte is recorded; the next inc adds the pending
   * zeros to the char count instead of checkZero shifting start indexes.
   */
  protected boolean _extraInc;

  public CharBoundaryTracker_MultiByte(int bufSize) {
    _startIndex   = new int[bufSize];      
    _endIndex   = new int[bufSize]; 
    _reverseIndex = new int[bufSize];
    // Starts at char 0 with _oneMore one ahead; inc keeps _oneMore equal to _charCount + 1.
    _oneLess      = 0;
    _oneMore      = 1;
  }

  public final void setData(String data) {
    _data       = data;
    _end       = _data.length();
  }

  public final String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("CharBoundaryTracker, pos=" + _pos + ", char count= " + _charCount + "\n");
    buf.append("extra inc = " + _extraInc + " _zeroCount = " + _zeroCount + ", zero Index = " + _zeroIndex + "\n");
    buf.append("data = '" + _data  + "'");
    buf.append("\n");
    buf.append(" + startIndex: ");
    for(int i = 0 ; i < _startIndex.length ; i ++) {
      buf.append("(" + _startIndex[i] + ")");
    }
    buf.append("\n");
    buf.append(" + endIndex  : ");
    for(int i = 0 ; i < _endIndex.length ; i ++) {
      buf.append("(" + getEndPosition(i) + ")");
    }
    buf.append("\n");
    buf.append(" + revIndex  : ");
    for(int i = 0 ; i < _reverseIndex.length ; i ++) {
      buf.append("(" + _reverseIndex[i] + ")");
    }

    return buf.toString();
  }

  protected void ensureCapacity(int count) {
    // Room is needed for count new byte slots plus the provisional slot written for the start of
    // the next char.
    int newPos = _pos + count + 1;

    if(newPos >= _startIndex.length) {
      _startIndex = resize(_startIndex, count);
      _endIndex   = resize(_endIndex, count);
    }
  }

  /**
   * Records the boundaries of a character that was read as
   * charSize bytes.  A size of 0 means the char does not add any
   * bytes to the start boundary.
   */
  public final void readAChar(int charSize) {
    // Example from a fresh tracker, readAChar(2): byte 0 gets start 0 and end 0, byte 1 gets start
    // 1 and end 0, inc sets _charCount to 1, byte 2 gets 1/1 as the provisional start of the next
    // char, and _reverseIndex[1] becomes 2.
    ensureCapacity(charSize);

    switch(charSize) {
    case 0:
      // With no bytes recorded yet the count cannot move now, so the increment is deferred through
      // _extraInc; otherwise the char count advances and the provisional byte at _pos is restamped
      // with it.
      if(_pos == 0) {
        _extraInc = true;
      }
      else {
	inc();
	_endIndex[_pos]     = _charCount;
	_startIndex[_pos]   = _charCount;
      }
      _zeroCount ++;
    break;
    case 1:
      // Each sized case first applies pending zero-char shifts, then fixes the provisional byte at
      // _pos as this char's first byte and makes the following slot the new _zeroIndex.
      checkZero();
      _startIndex[_pos] = _charCount;
      _endIndex[_pos]   = _charCount;
      _pos++;
      _zeroIndex = _pos;

      inc();
      _endIndex[_pos]   = _charCount;
      _startIndex[_pos] = _charCount;
      break;
    case 2:
      checkZero();
      _startIndex[_pos] = _charCount;
      _endIndex[_pos]   = _charCount;
      _pos++;
      _zeroIndex = _pos;

      _startIndex[_pos] = _oneMore;
      _endIndex[_pos]   = _charCount;
      _pos++;

      inc();
      _endIndex[_pos]     = _charCount;
      _startIndex[_pos]   = _charCount;
      break;
    case 3:
      checkZero();
      _startIndex[_pos] = _charCount;
      _endIndex[_pos]   = _charCount;
      _pos++;
      _zeroIndex = _pos;

      _startIndex[_pos] = _oneMore;
      _endIndex[_pos]   = _charCount;
      _pos++;

      _startIndex[_pos] = _oneMore;
      _endIndex[_pos]   = _charCount;
      _pos++;

      inc();
      _endIndex[_pos]     = _charCount;
      _startIndex[_pos]   = _charCount;
      break;
    case 4:
      checkZero();
      _startIndex[_pos] = _charCount;
      _endIndex[_pos]   = _charCount;
      _pos++;
      _zeroIndex = _pos;

      _startIndex[_pos] = _oneMore;
      _endIndex[_pos]   = _charCount;
      _pos++;

      _startIndex[_pos] = _oneMore;
      _endIndex[_pos]   = _charCount;
      _pos++;

      _startIndex[_pos] = _oneMore;
      _endIndex[_pos]   = _charCount;
      _pos++;

      inc();
      _endIndex[_pos]     = _charCount;
      _startIndex[_pos]   = _charCount;
      break;
    default:
      checkZero();
      _startIndex[_pos] = _charCount;
      _endIndex[_pos]   = _charCount;
      _pos++;
      _zeroIndex = _pos;

      // This loop writes charSize - 2 middle bytes and the step after it writes one more, giving
      // charSize - 1 continuation bytes that start at the next char and end at this one.
      for(int i = 0 ; i < charSize - 2 ; i ++) {
        _startIndex[_pos] = _oneMore;
        _endIndex[_pos]   = _charCount;
        _pos++;
      }

      _startIndex[_pos] = _oneMore;
      _endIndex[_pos]  = _charCount;
      _pos++;

      inc();
      _endIndex[_pos]     = _charCount;
      _startIndex[_pos]   = _charCount;
      break;
    }

    // now we do the offset index
    if(_oneMore >= _reverseIndex.length) {
      _reverseIndex = resize(_reverseIndex, RESIZE_FACTOR);
    }
    _reverseIndex[ _charCount ] = _pos;
  }

  private final void checkZero() {
    // Skipped while _extraInc is set, because inc adds those leading zeros to the char count
    // instead.
    if(_zeroCount > 0 && _extraInc == false) {
      for(int i = _zeroIndex ; i < _pos ; i ++) {
        _startIndex[i] += _zeroCount;
      }
      _zeroCount = 0;
    }
  }
  
  private final void inc() {
    _oneLess   = _charCount;
    _charCount = _oneMore;
    _oneMore++;

    if(_extraInc == true) {
      _extraInc = false;
      _charCount += _zeroCount;
      _oneLess    = _charCount - 1;
      _oneMore    = _charCount + 1;
      _zeroCount = 0;
    }
  }
  
  public final int size() {
    // Returns the byte position of the last untrimmed char, which is the number of bytes that
    // cover the trimmed text.
    return _reverseIndex[_end];
  }

  protected final int getStartPosition(int bytePos) {
    // Pending zero-char shifts must be applied before a start index is read.
    checkZero();
    return _startIndex[ bytePos ];
  }

  protected final int getEndPosition(int bytePos) {
    return _endIndex[bytePos] ;
  }

  // utilities
  protected static final int[] resize(int[] src, int newsize) {
    // The new array is twice (old length + newsize); old entries are copied and the rest are zero.
    int[] retval = new int[ ( src.length + newsize )*2 ];
    System.arraycopy(src, 0, retval, 0, src.length);
    return retval;
  }

  public final String substring(int start, int end) {
    start = getStartPosition(start);
    end = getEndPosition(end);
    // If both positions fall inside one multi-byte character, or start in the trimmed tail, the
    // start passes the end and the result is empty.
    if(start < end) {
      if(end > _end) {
	end = _end;
      }
      return _data.substring(Math.min(start, end), end);
    } else {
      return "";
    }
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.CharBoundaryTracker#setTrimLastNChars(int)
   */
  public void setTrimLastNChars(int count) {
    _end -= count;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.CharBoundaryTracker#substring(int, int, int, int)
   */
  public String substring(int startChar, int start, int endChar, int end) {
    // start and end are byte offsets counted from the first byte of startChar; end is then capped
    // at the byte position of endChar, which is itself capped to the trimmed length.
    start = _reverseIndex[startChar] + start;
    end = _reverseIndex[startChar] + end;
    if(endChar > _end) {
      endChar = _end;
    }
    if(end > _reverseIndex[endChar]) {
      end = _reverseIndex[endChar];
    }
    return substring(start, end);
  }
  
  /** Special function to initialize into a new state
   * where you don't care about previous boundaries and assume
   * that the number of bytes equals number of chars
   * @param bytesRead
   */
  public void stateChange(int bytesRead) {
    ensureCapacity(bytesRead);
    checkZero();
    
    for(int i = 0 ; i < bytesRead ; i ++) {
      // Each new byte maps to the current char count for both its start and end; _charCount and
      // _reverseIndex are not advanced.
      _startIndex[_pos] = _charCount;
      _endIndex[_pos]   = _charCount;
      _pos++;
    }
    
  }

}
