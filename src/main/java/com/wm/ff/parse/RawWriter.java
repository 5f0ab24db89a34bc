package com.wm.ff.parse;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * A writer that keeps more information about the stream.
 */
public class RawWriter extends BufferedWriter
{
   protected OutputStream _rawStream;
   protected String _enc;

   /**
    * Constructor
    * @param out The target stream.
    */
   public RawWriter(OutputStream out)
   {
      // Uses the platform default charset; getEncoding then returns null.
      super(new OutputStreamWriter(out));
      // Writing straight to this stream skips text still buffered in this writer, so flush first
      // to keep order.
      _rawStream = out;
   }

   /**
    * Constructor
    * @param out The target stream.
    * @param encoding The encoding to use for writing.
    * @throws UnsupportedEncodingException
    */
   public RawWriter(OutputStream out, String encoding) throws UnsupportedEncodingException
   {
      super(new OutputStreamWriter(out,encoding));
      _rawStream = out;
      _enc = encoding;
   }

   /**
    * The encoding used for writing.
    * @return The encoding.
    */
   public String getEncoding() { return _enc; }

   /**
    * Get the target stream.
    * @return The stream.
    */
   public OutputStream getRawStream()
   {
      return _rawStream;
   }
}
