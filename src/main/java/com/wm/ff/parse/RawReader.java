package com.wm.ff.parse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * A reader that keeps track of important information about an input stream.
 */
public class RawReader extends BufferedReader
{
   String _encoding;
   private InputStream _rawStream;

   /**
    * Constructor
    * @param in The raw stream.
    */
   public RawReader(InputStream in)
   {
      // Without an encoding the platform default charset is used and getEncoding returns null.
      super(new InputStreamReader(in));
      // Keeps the underlying byte stream so callers can reach raw bytes, bypassing this reader's
      // buffer.
      _rawStream = in;
   }

   /**
    * Constructor
    * @param in The raw stream.
    * @param encoding The streams encoding.
    * @throws UnsupportedEncodingException
    */
   public RawReader(InputStream in, String encoding) throws UnsupportedEncodingException
   {
      super(new InputStreamReader(in,encoding));
      _encoding = encoding;
      _rawStream = in;
   }

   /**
    * Get the streams encoding.
    * @return The encoding.
    */
   public String getEncoding() { return _encoding; }

   /**
    * Get the raw stream.
    * @return The stream.
    */
   public InputStream getRawStream()
   {
      return _rawStream;
   }
}
