package com.wm.ff.parse.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Static facade over character encoding; every operation asks the optional FFFactory_JVM14
 * delegate first and falls back to java.io when the delegate is absent or returns null.
 */
public class FFFactory {

	protected static boolean isJVM14;
	
	protected static FFFactory_JVM14_INF forJVM14;

	/**
	 * Must run before the other methods; until it does isJVM14 is false and every call takes the
	 * java.io path.
	 */
	public static synchronized void init() {
		
		Properties prop = System.getProperties();
		
		String version = prop.getProperty("java.vm.version");
		
		isJVM14 = getJVM14(version);
		
		if (isJVM14)
		{
			try {
				
				// dynamically get the constructor.  this is needed so that
				// if this is being run within an older JVM then the class
				// definition will not cause a problem.
				
				forJVM14 = (FFFactory_JVM14_INF)Class
					.forName("com.wm.ff.parse.io.FFFactory_JVM14")
					.getConstructor().newInstance();
				
				// call a method just to see if there are any i18n classes available.
				forJVM14.getSupportedEncodings();
			}
			catch (RuntimeException e)
			{
				// Any failure loading or probing the delegate disables it, so later calls never
				// touch a null forJVM14.
				isJVM14 = false;
			}
			catch (ClassNotFoundException e)
			{
				isJVM14 = false;
			}
			catch (NoSuchMethodException e)
			{
				isJVM14 = false;
			}
			catch (InstantiationException e)
			{
				isJVM14 = false;
			}
			catch (IllegalAccessException e)
			{
				isJVM14 = false;
			}
			catch (InvocationTargetException e)
			{
				isJVM14 = false;
			}
			catch (LinkageError e)
			{
				isJVM14 = false;
			}
		}
	}

	/**
	 * If the JVM is 1.4 or higher then return true.
	 * This will be true for 1.4, 1.5, 1.6, etc
	 * @param version JVM version
	 * @return true if this is >=1.4
	 */
	protected static boolean getJVM14(String version) {
		
		boolean retval = false;
		
		// For "1.4.2" the tokens are 1 and 4, giving true; "1.3.1" gives false; "11.0.2" and
		// "17+35" are true on the first token alone.
		StringTokenizer toke = new StringTokenizer(version, ".+-_");
		
		String tmp = null;
		
		// An empty version string yields no tokens and so returns false.
		if (toke.hasMoreTokens())
		{
			tmp = toke.nextToken();
			
			int i = Integer.parseInt(tmp);
			
			if (i > 1)
			{
				retval = true;
			}
			else if (toke.hasMoreTokens())
			{
				tmp = toke.nextToken();
				i = Integer.parseInt(tmp);
				if (i >= 4)
				{
					retval = true;
				}
			}
		}
		
		return retval;
		
	}
	
	/**
	 * Reader that reports end of stream on every read and ignores close.
	 */
	public static final Reader EMPTY_READER = new Reader() {

		public int read(char[] cbuff, int off, int len) throws java.io.IOException { return -1; }

		public void close() throws java.io.IOException { }};
	
	public static final InputStream EMPTY_INPUT_STREAM = new InputStream() {

		public int read() throws java.io.IOException { return -1; }

		public void close() { }};

	/**
	 * used with edi services.  that code is pre-encoded so we can just use
	 * our character stream.
	 * 
	 * @param out data sink to write to
	 * @param pad length of fields.
	 * @param padChar pad character to pad fields which are too short.
	 * @return data sink
	 */
	public static FFDataSink createEDIDataSink(Writer out, int pad, char padChar)
	{
		FFDataSink retval = null;
		// The raw stream is null and the encoding fixed at UTF8 because EDI data arrives already
		// encoded through the Writer.
		retval = new CharFFDataSink(out, (OutputStream)null, pad, padChar, "UTF8");
		return retval;
	}
	
	/**
	 * Create a data sink to write to
	 * @param out output stream to write to
	 * @param encoding encoding code
	 * @param pad length of fields.
	 * @param padChar pad character to pad fields which are too short.
	 * @return data sink
	 * @throws IOException if there is a problem writing
	 */
	public static FFDataSink createFFDataSink(OutputStream out, String encoding, int pad, char padChar)
		throws IOException
	{
		
		FFDataSink retval = null;
		
		if (isJVM14)
		{
			retval = forJVM14.createFFDataSink(out, encoding, pad, padChar);
		}
		
		// The delegate returns null when the encoding is not one of its own charsets, so plain
		// Java encodings land here.
		if (retval == null)
		{
			// revert to old way of doing things...
			Writer w = new OutputStreamWriter(out, encoding);

			retval = new CharFFDataSink(w, out, pad, padChar, encoding);
		}
	
		return retval;
	}
	
	/**
	 * Create a data source to read from.
	 * @param in input stream to use
	 * @param encoding encoding code
	 * @param isBinaryData if this is binary data
	 * @return data source
	 * @throws UnsupportedEncodingException if the encoding is not supported
	 */
	public static FFDataSource createDataSource(InputStream in, String encoding, boolean isBinaryData)
		throws java.io.UnsupportedEncodingException {

		FFDataSource retval = null;
		if (isJVM14) {
			retval = forJVM14.getFFDataSource(in, encoding,
					isBinaryData);
		}
		if (retval == null) {
			// The fallback ignores isBinaryData.
			retval = new CharFFDataSource(in, encoding, true);
		}
		return retval;
	}
	
	/**
	 * called to create a data source to apply the flat file grammar to
	 * @param in byte source to read from
	 * @param encoding encoding of data in byte source
	 * @return data source
	 * @throws UnsupportedEncodingException
	 */
	public static FFDataSource createDataSource(InputStream in, String encoding)
		throws java.io.UnsupportedEncodingException {
		return createDataSource(in, encoding, false);
	}
	
	/**
	 * Encode the specified string using the specified encoding.
	 * 
	 * @param toEncode to encode
	 * @param encoding to use
	 * 
	 * @return the encoded data
	 */
    public static byte[] encode(String toEncode, String encoding)
    	throws java.io.UnsupportedEncodingException
    {
    	byte [] retval = null;
		
		if (isJVM14)
		{
			retval = forJVM14.encode(toEncode, encoding);
		}
    	
    	if (retval == null)
    	{
			// Throws UnsupportedEncodingException for names Java does not know; the delegate path
			// never throws for them.
			retval = toEncode.getBytes(encoding);
    	}
    	
		return retval;
	}

	/**
	 * called to get a reader for a document which will be read using
	 * character oriented mechanisms.
	 * @param in content to read from
	 * @param encoding encoding from which this content was read
	 * @return reader which can be used to read the data.
	 * @throws java.io.UnsupportedEncodingException if the encoding is not supported
	 */
	public static Reader getReader(InputStream in, String encoding) 
		throws java.io.UnsupportedEncodingException
	{
		Reader retval = null;
		
		if (isJVM14)
		{
			retval = forJVM14.getReader(in, encoding);
		}
		
		if (retval == null)
		{
			// A null encoding uses the platform default charset.
			if (encoding != null) {
				retval = new InputStreamReader(in, encoding);
			} else  {
				retval = new InputStreamReader(in);
			}
		}
		
		// Callers rely on mark/reset, so any reader without it is wrapped in a BufferedReader.
		if (retval != null && !retval.markSupported())
		{
			retval = new BufferedReader(retval);
		}
		
		return retval;
	}
	
	/**
	 * Create a Writer for the given encoding.
	 * @param out Output stream to write to
   	 * @param encoding Name of the canonical IANA character set to use.
	 * @return Writer to write to.
	 * @throws UnsupportedEncodingException if the charset is not supported on the JVM.
	 */
	public static Writer getWriter(OutputStream out, String encoding) 
		throws java.io.UnsupportedEncodingException
	{
		Writer retval = null;
		
		if (isJVM14)
		{
			retval = forJVM14.getWriter(out, encoding);
		}
		
		if (retval == null)
		{
			if (encoding != null) {
				retval = new OutputStreamWriter(out, encoding);
			} else {
				retval = new OutputStreamWriter(out);
			}
		}
		
		return retval;
	}
	
		/**
	 * Create an input stream for the specified string with the designated encoding.
	 * @param string string from which to create the stream
	 * @param encoding encoding to use during conversion
	 * @return input stream containing the data
	 * @throws IOException if encoding is unsupported.
	 */
	public static InputStream getInputStream(String string, String encoding)
		throws IOException
	{	
		InputStream retval = null;
		if (isJVM14)
		{
			retval = forJVM14.getInputStream(string, encoding);
		}
		if (retval == null) {
			retval = new java.io.ByteArrayInputStream(string.getBytes(encoding));
		}
		
		return retval;
	}
	
	/**
	 * decode the specified array using the specified encoding.
	 * 
	 * @param bs to decode
	 * @param enc to use
	 * @return decoded string
	 */
	public static String decode(byte[] bs, String enc)
		throws UnsupportedEncodingException
	{
		String retval = null;
		
		if (isJVM14)
		{
			retval = forJVM14.decode(bs, enc);
		}
		
		if (retval == null)
		{
			// revert to old way of doing things...
			retval = new String(bs, enc);
		}
		
		return retval;
	}
	
	/**
	 * Returns the delegate's charset names sorted, or null when the delegate is unavailable or
	 * lists none.
	 */
	public static String[] getEncodings()
	{
		String[] retval = null;
		
		if (isJVM14)
		{
			retval = forJVM14.getSupportedEncodings();
			if (retval != null && retval.length > 0)
			{
				java.util.Arrays.sort(retval);
			}
		}

		return retval;
	}
	
	public static boolean canEncode(char c, String encoding)
	{
		// Without the delegate every character is reported encodable.
		boolean retval = true;
		
		if (isJVM14)
		{
			retval = forJVM14.canEncode(c, encoding);
		}

		return retval;
	}

}
