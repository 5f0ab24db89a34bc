/*
 * Reads character data through a Reader that is either given directly or built by FFFactory from
 * an input stream and an encoding. The raw stream is also kept so that readBytes can read bytes
 * past the decoder. A sub-source is cut from the next count chars into an in-memory reader with
 * the same encoding.
 */
package com.wm.ff.parse.io;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Character based data source.  For reading data in.
 */

public class CharFFDataSource extends FFDataSource {
  /**
   * @param r
   */
  protected CharFFDataSource(Reader r, String encoding) {
    super(r);
    _encoding = encoding;
  }

  protected InputStream _inStream;
  protected String _encoding;

  /**
   * @param in
   * @param encoding
   */
  protected CharFFDataSource(InputStream in, String encoding, boolean trackChars)
      throws UnsupportedEncodingException {
    // FFFactory builds the reader that does the decoding; the stream is kept as well for
    // readBytes.
    super(getBufferedReader(in, encoding));
    _inStream = in;
    _encoding = encoding;
  }

	protected static Reader getBufferedReader(InputStream in, String encoding)
			throws UnsupportedEncodingException {
		
		return FFFactory.getReader(in, encoding);	
	}

  public boolean requiresOffsetting() {
    return false;
  }

  public int getByteCount() {
    return 1;
  }

  public FFDataSource getSubDataSource(int count) throws IOException {
    FFDataSource retval = EMPTY_DATA_SOURCE;
    char[] buf = new char[count];

	  // count becomes the number of chars actually read; at end of input (-1) or with zero chars,
	  // the shared empty source is returned.
	  count = read(buf);

    if(count > 0) {
      // The sub-source wraps only the chars read and keeps the encoding, but it has no input
      // stream.
      Reader r = new CharArrayReader(buf, 0, count);
      retval = new CharFFDataSource(r, _encoding);
    }

    return retval;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#readBytes(byte[], int, int)
   */
  public int readBytes(byte[] target, int start, int length) throws IOException {
		int tmp = _inStream.read(target, start, length);		
		return tmp;
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#isByteSource()
   */
  public boolean isByteSource() {
    return false;
  }

  public String getEncoding() {
    return _encoding;
  }

  public FFDataSource getFFDataSource(InputStream in) throws UnsupportedEncodingException {
    // The new source reads the given stream with this source's encoding.
    return new CharFFDataSource(in, getEncoding(), true);
  }

  /* (non-Javadoc)
   * @see com.wm.ff.parse.io.FFDataSource#getBytes()
   */
  public byte[] getBytes() {
    // a character source keeps no byte image
    return null;
  }

}
