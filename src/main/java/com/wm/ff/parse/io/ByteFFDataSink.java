package com.wm.ff.parse.io;

import com.softwareag.g11n.io.charset.wmCharsetEncoder;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.CoderResult;
import java.util.Arrays;

/**
 * The base output destination used in the format services.  The data sink routines
 *   writes to some destination streaming data.  All results are 
 *   encoded with the encoder given in the constructor.
 *   
 *   Internally, this class stores all of its data in a byte[] array
 *   so that it can deal with byte translations from the given encoding
 *   as necessary when encountered.
 */
public class ByteFFDataSink implements FFDataSink {
	
	protected CharArrayWriter _stringBuf;
	protected boolean _startedWritingFields;
	protected byte[] _byteBuf;
	protected WritableByteChannel _out;
	protected wmCharsetEncoder _encoder;
	protected int _align;
	protected boolean _capacityFixed;	
	protected byte _padByte;
	protected String _encoding;

	
	/**
	 * The pad byte is read only after the encoder's pad char is set, because the pad byte is
	 * derived from it.
	 */
	protected ByteFFDataSink(OutputStream out, final int align, final char padChar, final wmCharsetEncoder encoder, final String encoding)
			throws IOException {
		this._encoder = encoder;
		_align = align;
		this._out = Channels.newChannel(out);
		this._encoding=encoding;
		_stringBuf = new CharArrayWriter();
		if (_encoder.getPadChar() != padChar) {
			// needs to be done so we can pad other types of char set
			// with the padChar.
			_encoder.setPadChar(padChar);
		}
		_padByte = _encoder.getPadByte();
	}
	
	public ByteFFDataSink(FFDataSink parentSink)
		throws IOException {
		// The parent must be a ByteFFDataSink. The encoder object is shared with it, so setting
		// the pad char here changes the parent's encoder as well.
		this._encoder = ((ByteFFDataSink)parentSink).get_encoder();
		_align = parentSink.getAlign();
		this._encoding=((ByteFFDataSink)parentSink).get_encoding();
		_stringBuf = new CharArrayWriter();
		char parentPadChar = ((ByteFFDataSink)parentSink).get_padChar();
		if (_encoder.getPadChar() != parentPadChar) {
			// needs to be done so we can pad other types of char set
			// with the padChar from the parent record.
			_encoder.setPadChar(parentPadChar);
		}
		_padByte = _encoder.getPadByte();
		
	}
	
	/**
	 * @return Returns the _encoder.
	 */
	public wmCharsetEncoder get_encoder() {
		return _encoder;
	}
	
	
	public char get_padChar() {
		return _encoder.getPadChar();
	}
	

	/**
	 * @return Returns the _encoding.
	 */
	public String get_encoding() {
		return _encoding;
	}




	/**
   * Appends the given buf of characters to the current record being assembled.
   * @param buf The data to append.
   */
	public void append(final String buf) throws IOException {
		_stringBuf.write(buf);
	}

  /** Appends a single letter to the output stream.
   *   @param c The character to append.
   */
	public void append(final char c) throws IOException {
		_stringBuf.write(c);
	}

  /** Writes the given buf of characters to the current record,
   *   starting at the specified byte offset.
   * @param buf The characters to write.
   * @param start Where in the record to begin writing.
   * @param length How many bytes to write.  If -1, the encoded
   *   length of buf is used.
   */
	public void writeField(final String buf, int start,
			final int length) throws IOException {
		// The first positional write first flushes any text appended so far to offset 0.
		if (!_startedWritingFields) {
			stopWritingFields();
		}
		byte[] encoded = encode(buf);
		int bytesWritten = encoded.length;
		int finalLength = length;
		// A length of -1 means use the encoded length.
		if (finalLength == -1) {
			finalLength = bytesWritten;
		}
		// With a fixed capacity the field is clipped, not grown. For example, buffer 10, start 8,
		// length 5 gives 2 bytes. A start beyond the end gives 0.
		if (_capacityFixed) {
			int end = start + finalLength;
			if (end >= _byteBuf.length) {
				finalLength = _byteBuf.length - start;
				if (finalLength < 0) {
					// the offset may be past the end of the array
					finalLength = 0;
				}
			}
		} else {
			// In growing mode the buffer is extended to start + length, and new bytes are
			// prefilled with the pad byte.
			int total = start + finalLength;
			if (_byteBuf == null) {
				_byteBuf = new byte[total];
				Arrays.fill(_byteBuf, _padByte);
			} else if (total >= _byteBuf.length) {
				byte[] tmp = new byte[total];
				System.arraycopy(_byteBuf, 0, tmp, 0, _byteBuf.length);
				Arrays.fill(tmp, _byteBuf.length, tmp.length, _padByte);
				_byteBuf = tmp;
			}
		}

		// LEFT_PAD pads before the data, which right-justifies it. RIGHT_PAD pads after it. For
		// example, a 6-byte field with 4 data bytes under LEFT_PAD gets 2 pad bytes, and the data
		// lands at start + 2.
		if (bytesWritten < finalLength) {
			// need to pad; LEFT_PAD pads before the data, RIGHT_PAD after it
			int dif = finalLength - bytesWritten;
			if (_align == LEFT_PAD) {
				Arrays.fill(_byteBuf, start, start + dif, _padByte);
				start = start + dif;
			} else if (_align == RIGHT_PAD) {
				Arrays.fill(_byteBuf, start + bytesWritten, finalLength + start,
						_padByte);
			}
			finalLength = bytesWritten;
			System.arraycopy(encoded, 0, _byteBuf, start, finalLength);
		} else {
			// The data fills or exceeds the field, so the encoder writes exactly finalLength
			// bytes.
			_encoder.encodeToBytes(buf,_byteBuf,start,finalLength, true);
		}
	}

  /** Writes the given string, using its full encoded length,
   *    to the current record, staring at the given offset.
   * @param buf The data to write.
   * @param start Where to begin writing.
   */
	public void writeField(final String buf, final int start)
			throws IOException {
		if (!_startedWritingFields) {
			stopWritingFields();
		}

		int totalBytes = getNumOfBytes(buf);

		writeField(buf, start, totalBytes);
	}


  /** Writes directly to the byte stream this record is attached to.
   * @param buf the bytes to directly write
   */
	public void writeBytes(final byte[] buf) throws IOException {
	    this._out.write(ByteBuffer.wrap(buf));
	}

  /** Writes directly to the byte stream this record is attached to.
   * @param bytes the bytes to directly write.
   */
	public void writeUndefData(final byte[] bytes) throws IOException {
		writeBytes(bytes);
	}

  /** Convert the given string to bytes and writes directly to
   *     the output stream this record is attached to.
   * @param s The string to write.
   */
	public void writeUndefData(final String s) throws IOException {
        writeStringToOutput(s);
	}

    /** Convert the given string to bytes and writes directly to
     *     the output stream this record is attached to.
     * @param s The string to write.
     */
	protected void writeStringToOutput(String s) throws IOException {
	    byte[] buf = encode(s);
	    this._out.write(ByteBuffer.wrap(buf));
	}

  /** Return the total length, in bytes, of the current record.
   * @return the total record length
   */
	public int recordLength() throws IOException {
		byte[] tmp = getRecordBytes();
		return tmp == null ? 0 : tmp.length;
	}

	public void finish() throws IOException{
		if (!_startedWritingFields) {
			stopWritingFields();
		}

		// Leftover appended text goes after the current end of the byte buffer.
		if (_stringBuf.size() != 0) {
			String buf = _stringBuf.toString();
			writeField(buf, _byteBuf.length);
			_stringBuf.reset();
		}
	}
	
	/**
	 * @return the bytes of the current record
	 */
	public byte[] getRecordBytes() throws IOException {
		// Finishing first makes sure pending appended text is part of the returned bytes.
		finish();
		return _byteBuf;
	}
	
	
	/**
	 * A size of zero or less returns to growing mode and keeps the existing buffer.
	 */
	public void setCapacity(int size) {
		if (size > 0) {
			if (_byteBuf == null) {
				_byteBuf = new byte[size];
			} else if (_byteBuf.length != size) {
				_byteBuf = new byte[size];
			}

            Arrays.fill(_byteBuf, _padByte);
			
			// From here on, writeField clips instead of growing.
			_capacityFixed = true;
		} else {
			_capacityFixed = false;
		}
	}
	
	public void endRecord() throws IOException {
		finish();
		_out.write(ByteBuffer.wrap(_byteBuf));
	}
	
	public void startRecord() {
		_stringBuf.reset();
		_startedWritingFields = false;
		// A fixed-capacity buffer is reused and only refilled with padding. Otherwise the next
		// record grows a new buffer from scratch.
		if (_capacityFixed) {
			// no need to recreate the byte buffer b/c 
			// it's been set to the correct _capacity.
			// need to fill the byte buf with the pad byte.
			if (_byteBuf != null) {
				Arrays.fill(_byteBuf, _padByte);
			}
		} else {
			_byteBuf = null;
		}

	}
	
	public String getDocument() {
		return null;
	}


	public byte[] getBytes() {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	public void close() throws IOException {
		_out.close();
	}
	
	protected void stopWritingFields()
				throws IOException {
			// The flag is set before writeField runs, so writeField does not re-enter this method.
			_startedWritingFields = true;
			writeField(_stringBuf.toString(), 0);
			_stringBuf.reset();
		}
	
	protected ByteBuffer encodeToBuffer(String toEncode) throws IOException {
		CharBuffer in = CharBuffer.wrap(toEncode.toCharArray());
		// Initial size estimate. An empty string gives n == 0 and returns an empty buffer without
		// touching the encoder.
		int n  = (int)(toEncode.length() * _encoder.averageBytesPerChar());
		ByteBuffer out = ByteBuffer.allocate(n);
		if (n == 0)
			return out;
		_encoder.reset();
		while (true) {
			CoderResult cr = null;
			if (in.hasRemaining()) {
				cr = _encoder.encode(in, out, true);
				if (cr.isUnderflow() && !in.hasRemaining())
					cr = _encoder.flush(out);
			} else
				cr = _encoder.flush(out);

			if (cr.isUnderflow())
				break;
			// On overflow the buffer doubles and the bytes written so far are carried over before
			// encoding resumes.
			if (cr.isOverflow()) {
				n = 2*n;
				ByteBuffer o = ByteBuffer.allocate(n);
				out.flip();
				o.put(out);
				out = o;
				continue;
			}
			// Malformed or unmappable input raises the encoder's exception.
			cr.throwException();
		}
		out.flip();
		return out;
	}

	public byte[] encode(final String toEncode) throws IOException {
		ByteBuffer buf = encodeToBuffer(toEncode);
		byte[] retval = new byte[buf.limit()];
		buf.get(retval);
		return retval;
	}
	
	protected int getNumOfBytes(final String buf) throws IOException {
		ByteBuffer tbuf = encodeToBuffer(buf);
		return tbuf.limit();
	}
	
	
	
  /**
   * Offsets are not used by this sink; this does nothing.
   */
  public void setOffset() {
	  
  }
  
  /**
   * Offsets are not used by this sink.
   * @return always null
   */
  
  public String clearOffset() {
	  return null;
  }
  
	public int getAlign() {
		return _align;
	}

}
