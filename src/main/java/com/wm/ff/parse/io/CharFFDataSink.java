package com.wm.ff.parse.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Stack;

/**
 * Writes the data out to the actual Writer in the proper
 * format as needed.
 */

public class CharFFDataSink implements FFDataSink {
  /** Properly formatted output. */
  protected Writer _writer;
  protected OutputStream _outStream;
  protected int  _align;
  protected char _padChar;
  protected CharBuffer _recordBuf;
  protected Stack _tempBuf;
  /**
   * -1 or 0 means no fixed record length, so the record grows with what is written.
   */
  protected int _recordLength = -1;
  /**
   * Next write offset while a fixed record length is set; endRecord sets it back to 0.
   */
  protected int _appendPos;

  protected String _encoding;

  protected CharFFDataSink(Writer w, OutputStream out, int align,
                          char padChar, String encoding) {
    _writer    = w;
    _outStream = out;
    _align     = align;
    _padChar   = padChar;
    _recordBuf = new CharBuffer(padChar);
    _encoding  = encoding;
    _tempBuf   = new Stack();
  }

  public char get_padChar() {
		return _padChar;
	}
	
	public String get_encoding() {
		return _encoding;
	}

	// copies the alignment, pad char and encoding of the parent sink.
  public CharFFDataSink(FFDataSink parentSink) {
    _align = parentSink.getAlign();
    _padChar = ( (CharFFDataSink) parentSink).get_padChar() ;
    _recordBuf = new CharBuffer(_padChar);
    _encoding = ((CharFFDataSink) parentSink).get_encoding();
    _tempBuf   = new Stack();
  }

  public void append(String buf) throws IOException {
    if (_recordLength > 0) {
      int bufLen = buf.length();

      // Text that would pass the fixed record length is cut so the record never exceeds it.
      if(_appendPos + bufLen > _recordLength) {
        bufLen = _recordLength - _appendPos;
      }

      _recordBuf.write(buf.toCharArray(), 0, _appendPos, bufLen);
      _appendPos += bufLen;
    }
    else {
      _recordBuf.write(buf);
    }
  }

  public void append(char c) throws IOException {
    if (_recordLength > 0) {
      if(_appendPos + 1 <= _recordLength) {
	_recordBuf.write(c, _appendPos);
	_appendPos ++;
      }
    }
    else {
    	_recordBuf.write(c);
    }
  }

  public void writeField(String buf, int start, int length) throws IOException {
    char[] src = buf.toCharArray();
    int       srcIndex = 0;

    if(_recordLength <= 0) {
      // Without a fixed length the record is grown to cover this field, filling the gap with pad.
      _recordBuf.resize(start + length);
    }

    // Pad or truncate (if record length is enforced)
    // to length
    if (length > 0) {
      // there is a defined length
      int end = start + length;

      if(_recordLength > 0 && end > _recordLength) {
	// we will be writing past the end of the record

	if(start >= _recordLength) {
	  // skip writing out this field
	  return;
	}
	else {
	  // A field that starts inside the record but runs past it is cut at the record end.
	  length = (_recordLength - start);
	  if (length < 0) {
	    length = 0;
	  }
	}
      }

      if (src.length < length) {
        // There is not enough data to satisfy the
        // specified length, pad.
        // note : that if the record length is set
        //        then there will never be "padding" at
        //        the end of the record (unless the
        //        data really is smaller than the
        //        specified length.

        int dif = length - src.length;
        // If left alignment pad to the left
        if (_align == LEFT_PAD) {
          // LEFT_PAD pads before the value, so the value lands right-aligned in the field.
          _recordBuf.fill(start, start + dif, _padChar);
          start += dif;

        }
        else if (_align == RIGHT_PAD) {
          // If right align, pad to the right
          _recordBuf.fill(start + src.length, length + start, _padChar);
        }
        length = src.length;

      } // if (data.length < length)
      else if (src.length > length) {
        // need to truncate the data; left padded fields keep
        // the right side, all others keep the left side.
        if (_align == LEFT_PAD) {
          // LEFT_PAD keeps the rightmost characters; for "12345" in a field of 3 this writes
          // "345".
          srcIndex = src.length - length;
        }
      } // truncate

    } // if(length > 0) {
    else {
      length = src.length;
    }

    _recordBuf.write(src, srcIndex, start, length);

  } // public void writeField()

  /**
   * The text is written at start at its own length.
   */
  public void writeField(String buf, int start) throws IOException {
    writeField(buf, start, buf.length());
  }

  public void writeBytes(byte[] buf) throws IOException {
    _outStream.write(buf);
  }

  public void writeUndefData(byte[] bytes) throws IOException {
    // No problem writing byte data out the byte array stream.
    writeBytes(bytes);
  }

  public int recordLength() {
    // no record length is set, then just return what we have
    // written.
    if(_recordLength > 0) {
      return _recordLength;
    }
    else {
      return _recordBuf.size();
    }
  }

  public void setCapacity(int size) {
    _recordBuf.ensureCapacity(size, false);
    _recordLength = size;
  }

  public void endRecord() throws IOException {
    // with an enforced record length the whole record length is written,
    // otherwise only what has been written to the buffer.
    int size = _recordBuf.size();
    if(_recordLength > 0) {
      size = _recordLength;
    }
    // With a fixed length the whole length is written, unwritten slots included.
    _writer.write(_recordBuf.getBuffer(), 0, size);
    _writer.flush();
    _appendPos = 0;
  }

  public void startRecord() {
    _recordBuf.reset();
    // Refilling with pad stops text from the last record showing up in the gaps of this one.
    _recordBuf.fill(0, _recordBuf.capacity(), _padChar, false);
  }

  public String getDocument() {
    // no document stored in CharDataSource (all go to Writer)
    return null;
  }

  public byte[] getBytes() {
    // no document bytes stored in CharDataSource
    return null;
  }

  public void close() throws IOException {
    _writer.close();
    _outStream.close();
  }

  public byte[] getRecordBytes() throws IOException {
    byte[] retval = null;
    String s = new String(_recordBuf.getBuffer(), 0, _recordBuf.size());
    retval = FFFactory.encode(s, _encoding);
    return retval;
  }

	public void writeUndefData(String s) throws IOException {
		_writer.write(s);
		_writer.flush();
	}

  public void setOffset() {
    // Later writes go to a new buffer until clearOffset returns that text and restores the saved
    // one.
    _tempBuf.push(_recordBuf);
    _recordBuf = new CharBuffer(_padChar);
  }

  public String clearOffset() {
    String retval = null;
    int size;

    size = _recordBuf.size();
    retval = new String(_recordBuf.getBuffer(), 0, size);

    _recordBuf = (CharBuffer) _tempBuf.pop();

    return retval;
  }

  public int getAlign() {
    return _align;
  }

}
