package com.wm.ff.parse.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that maintains a reset-able stream 
 * via two ways, mark/reset and mark2/reset2
 */

public class DoubleMarkInputStream extends BufferedInputStream {

	public DoubleMarkInputStream(InputStream in) {
	  super(in);
	}

  public DoubleMarkInputStream(InputStream in, int size) {
  	super(in, size);
	}
  
  /**
   * Second mark, as an offset from markpos, which moves when the buffer is refilled or marked
   * again; -1 until mark2 is called.
   */
  int _2ndMark = -1;
  int _2ndLimit = -1;
  
  public void mark2(int limit) {
  	_2ndLimit = limit;
  	mark(limit);
  	// pos is the BufferedInputStream read position within its buffer.
  	_2ndMark = pos - markpos;
  }
  
  /* (non-Javadoc)
   * @see java.io.BufferedInputStream#mark(int)
   */
  public synchronized void mark(int n) {
    int oldMark = markpos;
    super.mark(n);
    // the second mark keeps pointing at the same byte
    if(_2ndLimit != -1) {
    	_2ndMark += oldMark - markpos;
    }

    // keep the buffer large enough for the second mark
    if(marklimit < _2ndLimit) {
    	marklimit = _2ndLimit;
    }
  }

  public void reset2() throws IOException {
    // Works only while the buffer still holds the marked bytes; no limit check is done here.
    pos = markpos + _2ndMark;
  }
}
