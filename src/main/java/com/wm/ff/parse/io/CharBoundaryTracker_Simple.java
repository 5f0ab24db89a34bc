package com.wm.ff.parse.io;

/**
 * Simple boundary tracker where the boundary equals the char position.
 */

public class CharBoundaryTracker_Simple implements CharBoundaryTracker {
	/**
	 * The offsets passed in are character positions in this string.
	 */
	String _data;
	int _end;
	
  /**
   * Constructor.
   * 
   * @param data the tracked data, 
   * this data should NOT have any subsets taken 
   * from it.
   */
  public CharBoundaryTracker_Simple(String data) {
  	_data = data;
  	_end = data.length();
  }
  
  /** Methods over-ridden from CharBoundaryTracker. */
  public final String substring(int start, int end) {
    // Only the end is clamped; a start past the trimmed end still throws from String.substring.
    if(end > _end) {
      end = _end;
    }
    return _data.substring(start, end);
  }
  
  public final int size() {
    return _end;
  }
  
  /**
 	 * @see com.wm.ff.parse.io.CharBoundaryTracker#setTrimLastNChars(int)
 	 */
 	public void setTrimLastNChars(int count) {
 		_end = _end - count;
 	}

	/**
	 * Offsets are relative to startChar, and endChar is an absolute upper limit on the end.
	 */
	public String substring(int startChar, int start, int endChar, int end) {
    start = startChar + start;
    end = startChar + end;
    if(end > endChar) {
    	end = endChar;
    }
		return substring(start, end);
	}
}
