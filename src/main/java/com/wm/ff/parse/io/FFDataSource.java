package com.wm.ff.parse.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Represents FFDataSource.  The actual reading data
 * from multiple sources will then be abstracted from
 * this interface.
 */

public abstract class FFDataSource extends FilterReader {
  protected FFDataSource(Reader r) {
    super(r);
  }

	/**
	 * Shared end-of-data source; close does nothing so the shared instance stays open for every
	 * user.
	 */
	protected static final FFDataSource EMPTY_DATA_SOURCE = new FFDataSource(FFFactory.EMPTY_READER) {
  	/* (non-Javadoc)
		 * @see com.wm.ff.parse.io.FFDataSource#close()
		 */
		public void close() throws IOException {
		}

	  // Ignores the stream so every derived source stays empty.
	  public FFDataSource getFFDataSource(InputStream in) {
		  return this;
	  }

	  /* (non-Javadoc)
	   * @see com.wm.ff.parse.io.FFDataSource#getBytes()
	   */
	  public byte[] getBytes() {
	    return null;
	  }

		
	};
	

  /**
   * Units per character; 0 here means no byte width.
   */
  public int getByteCount() {
    return 0;
  }

  public int readBytes(byte[] target, int start, int length) throws IOException {
    // -1 is the end-of-stream result, so readers stop immediately.
    return -1;
  }

  public FFDataSource getSubDataSource(int count) throws IOException {
    return EMPTY_DATA_SOURCE;
  }

  public boolean requiresOffsetting() {
    return false;
  }

  /**
   * @return true if this is a byte oriented source.
   */
  public boolean isByteSource() {
    return false;
  }
  
  /**
   * Default tracker treats characters and offsets alike; multi-byte sources need byte boundaries
   * instead.
   */
  public CharBoundaryTracker getBoundaryTracker(String data) {
    return new CharBoundaryTracker_Simple(data);
  }

  /**
   * @param in
   */
  public abstract FFDataSource getFFDataSource(InputStream in) throws UnsupportedEncodingException;
  

  /**
   * Byte source needs to return the array of bytes.
   */
  public abstract byte[] getBytes();
}
