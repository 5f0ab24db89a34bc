/*
 * Reads a byte stream as characters through a charset decoder, while a boundary tracker is told
 * the decoder's byte count after each character. Each constructor picks a stateful or stateless
 * internal reader, and read() turns that reader's negative codes into end of stream, an
 * EncodingException, or a retry after a shift-state change. getSubDataSource cuts the next bytes
 * into a separate source that shares this charset and decoder. getBoundaryTracker hands over the
 * tracker for a finished record and starts a fresh one.
 */
package com.wm.ff.parse.io;

import com.softwareag.g11n.io.charset.CharsetStateChangeNotification;
import com.softwareag.g11n.io.charset.wmCharset;
import com.softwareag.g11n.io.charset.wmCharsetDecoder;
import com.wm.ff.parse.Util;
import com.wm.ff.parse.resources.Resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CoderResult;

public class ByteFFDataSource extends FFDataSource {

	protected InputStream _inStream;
	protected wmCharset _charset;
	protected wmCharsetDecoder _decoder;
	protected CharBoundaryTracker_MultiByte _boundaryTracker;
	protected InternalReader _internalReader;
	protected byte[] _bytes;

	/**
	 * Reads only the given slice of the array, but keeps the whole array for getBytes and sizes
	 * the tracker to the slice length; the decoder passed in is shared, not new.
	 */
	protected ByteFFDataSource(byte[] bytes,  int start, int length,
			wmCharset charset, wmCharsetDecoder decoder) {
		super(FFFactory.EMPTY_READER);
		_bytes = bytes;
		_inStream = new ByteArrayInputStream(_bytes, start, length);
		_charset = charset;
		_decoder = decoder;
	    _boundaryTracker = new CharBoundaryTracker_MultiByte(length);
	    createReader();

	}
	
	public static final int DEFAULT_RECORD_SIZE = 150;
	/**
	 * Non-buffered streams are wrapped so mark and reset work; trackBytes is not used here, and
	 * _bytes stays null, so getBytes returns null.
	 */
	protected ByteFFDataSource(InputStream inStream, wmCharset charset,
			boolean trackBytes) {
		super(FFFactory.EMPTY_READER);
		if (!(inStream instanceof BufferedInputStream)) 
			_inStream = new BufferedInputStream(inStream);
		else _inStream = inStream;
		_charset = charset;
		_decoder = (wmCharsetDecoder) _charset.newDecoder();
	    _boundaryTracker = new CharBoundaryTracker_MultiByte(DEFAULT_RECORD_SIZE);
	    createReader();
	 }
	 
	protected void createReader() {
		// Stateful charsets use the reader that turns a CharsetStateChangeNotification into
		// IS_STATE_CHANGE.
		if (_charset.isStateful()) {
		      _internalReader = new InternalReader_Stateful();
		    } else {
		      _internalReader = new InternalReader_NotStateful();
		    }
	}
	/**
	 * Reads single characters through the decoder, translating decoder
	 *  errors into the negative codes below.
	 */
	
	
	abstract class InternalReader {
		
		public abstract int readChar() throws IOException;
		
	    public static final int IS_EOS = -1;
	    public static final int IS_MALFORMED = -2;
	    public static final int IS_UNDERFLOW = -3;
	    public static final int IS_STATE_CHANGE = -4;
	    
	    /**
	     * A null result means end of stream; underflow means the input ended partway through a
	     * character; any other result, overflow included, counts as malformed.
	     */
	    public int translate(CoderResult cr) {
	        int retval = IS_EOS;
		      if (cr != null) {
		        if (cr.isUnderflow()) retval = IS_UNDERFLOW;
		        else {
		          retval = IS_MALFORMED;
		        }
		      }      
		      return retval;
	      }
	    
	    public void reset() {
	    	_decoder.reset();
	    }
	    
	    
	}
	

	class InternalReader_NotStateful extends InternalReader {
		InternalReader_NotStateful() {
			
		}
	    public int readChar() throws IOException {
	        int retval = -1;
	        // lock is static, so stateless reads on all instances of this class run one at a time.
	        synchronized(lock) {
	            retval = _decoder.readChar(_inStream);

	            // 65535 is taken to mean no character came out, so the decoder's last error picks
	            // the code returned.
	            if (retval == 65535) {
	                retval = translate(_decoder.getLastError());
	            }	
	        }
	        return retval;
	    }		
	}
	
	
	 private static String lock = "";
	
  public class InternalReader_Stateful extends InternalReader {

    public InternalReader_Stateful() {
    }

    public int readChar() throws IOException
    {
      int  retval = -1;
      try {
        retval = _decoder.readChar(_inStream, true);
        if (retval == 65535) {
          retval = translate(_decoder.getLastError());
        }
      } catch (CharsetStateChangeNotification ccn){
        retval = IS_STATE_CHANGE;
      }    
      return retval;
    }  
  }
	
	public int readBytes(byte[] target, int start, int length) throws IOException {
		return _inStream.read(target, start, length);
	}
	
	public FFDataSource getSubDataSource(int count) throws IOException {
		FFDataSource retval = null;
		
		byte[] buf = new byte[count];
		// Reads until count bytes or the end of input; a short read trims the buffer. Nothing read
		// gives the shared empty source.
		int read = _inStream.readNBytes(buf, 0, count);
		if (read > 0) {
			if (read < count) {
				byte[] tmp = new byte[read];
				System.arraycopy(buf,0,tmp,0,read);
				buf = tmp;
			}
			// The new source holds this source's decoder object, so decoder state is shared
			// between them.
			retval = new ByteFFDataSource(buf,0,read,_charset,_decoder);
		} else {
			retval = FFDataSource.EMPTY_DATA_SOURCE;
		}
		
		return retval;
	}

	public boolean requiresOffsetting() { return true; }
	
	public boolean isByteSource() { return true; }

	public String getEncoding() {
		return _charset.name();
	}

	public void close() throws IOException {
		_decoder.reset();
	}

	public void mark(int readAheadLimit) throws IOException {
		_inStream.mark(readAheadLimit);
	}

	public boolean markSupported() {
		return _inStream.markSupported();
	}

	public int read() throws IOException {
        int retval = _internalReader.readChar();
        // The count is read right after the character so the tracker gets the figure for that
        // character.
        int bytesRead = _decoder.getCount();
        switch(retval) {
          case InternalReader.IS_EOS:
            // not strictly to spec, but if at end of the stream, just return
            // -1 to indicate EOS.
            retval = -1;
            break;
          case InternalReader.IS_MALFORMED:
            throw new EncodingException(Util.getMessage(Resources.GENERAL_ENCODING_ERROR));
          case InternalReader.IS_UNDERFLOW:
            throw new EncodingException(Util.getMessage(Resources.RECORD_MULTICHAR_BREAK));
          case InternalReader.IS_STATE_CHANGE:
             // notify the boundary tracker of the state change
            _boundaryTracker.stateChange(bytesRead);
            // A state change yields no character, so read calls itself to get the next one after
            // telling the tracker.
            retval = read();
            break;
          default:
            // notify the boundary tracker.
            _boundaryTracker.readAChar(bytesRead);
        }
        return retval;
		
	}
	
	/**
	 * Stops quietly at end of stream; returns -1 only when no character was read, so asking for 0
	 * characters also gives -1.
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
		int count = 0;
	    int end = off+len;
	    for (int i=off; i < end; i++) {
	      int tmp = read();
	      if (tmp == -1) break; // -1 means EOS
	      cbuf[i] = (char)tmp;
	      count++;
	    }
	    
	    if (count == 0 ) count = -1; // -1 means EOS
	    return count;
	}
	

	public int read(char[] cbuf) throws IOException {
		int retval = read(cbuf, 0, cbuf.length);
		return retval;
	}

	public String readLine() throws IOException {
		 throw new UnsupportedOperationException();
	}

	public boolean ready() throws IOException {
		return _inStream.available() > 0;
	}

	public void reset() throws IOException {
		// Resetting only the stream would leave decoder state from bytes read after the mark.
		_inStream.reset();
		_decoder.reset();
	}

	public long skip(long n) throws IOException {
		return _inStream.skip(n);
	}

	/**
	 * Hands out the tracker loaded with this record's data and starts a new one for the next
	 * record.
	 */
	public CharBoundaryTracker getBoundaryTracker(String data) {
		_boundaryTracker.setData(data);
		CharBoundaryTracker retval = _boundaryTracker;
		// The fresh tracker is sized to the whole backing array when there is one, else to
		// DEFAULT_RECORD_SIZE of 150.
		if (_bytes != null) {
			 _boundaryTracker = new CharBoundaryTracker_MultiByte(_bytes.length);			
		} else {
		 _boundaryTracker = new CharBoundaryTracker_MultiByte(DEFAULT_RECORD_SIZE);
		}
		return retval;
	}

	public FFDataSource getFFDataSource(InputStream in) {
		// The new source gets its own decoder from the same charset.
		return new ByteFFDataSource(in, _charset, true);
	}

	
	public byte[] getBytes() {
		return _bytes;
	}
}
