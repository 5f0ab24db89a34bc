package com.wm.ff.parse.io;

import com.softwareag.g11n.io.charset.wmCharset;
import com.softwareag.g11n.io.charset.wmCharsetEncoder;
import com.softwareag.g11n.io.charset.wmCharsetProvider;
import com.wm.ff.parse.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Delegate loaded only by reflection from FFFactory; it resolves names through the g11n charset
 * provider and returns null for anything that provider does not handle.
 */
public class FFFactory_JVM14 implements FFFactory_JVM14_INF {
		
    protected static wmCharsetProvider provider = new wmCharsetProvider();
	
	/**
	 * Caches provider lookups per name, including null results, so unknown names are not looked up
	 * again. Threads share it, so it is synchronized.
	 */
	private static Map charsetHashMap = Collections.synchronizedMap(new HashMap());
	
	public FFFactory_JVM14() {

	}
	
	/**
	 * Return a charset object from the given charset name.
	 * @param encoding Name of the charset
	 * @return Charset object representing that charset. null if
	 * 		   it can not be loaded.
	 */
	public Charset getCharset(String encoding) {
		Charset retval = null;
		// Only names starting with "WM_" go to the provider, unless alwaysUseWebMEncodings is
		// "true"; useG11NEncodings set to anything but "true" disables the provider entirely.
		if (encoding != null && useG11NEncodings() &&
				(encoding.startsWith("WM_") || alwaysUseWebMEncodings()))
		{
			if (charsetHashMap.containsKey(encoding))
			{
				retval = (Charset) charsetHashMap.get(encoding);
			}
			else
			{
		
				retval = provider.charsetForName(encoding);
			
			    charsetHashMap.put(encoding, retval);
			}
		}
			
		return retval;
	}
	
	public boolean isSingleByteEncoding(Charset charset) throws java.io.IOException
	{
		boolean retval = false;
		
		CharsetEncoder encoder = getEncoder(charset);
		CharsetDecoder decoder = charset.newDecoder();
		
		// Single byte only when both directions map exactly one byte to one char; such charsets
		// can use character-oriented parsing.
		if (encoder.maxBytesPerChar() == 1.0F &&
				decoder.maxCharsPerByte() == 1.0F)
		{
			retval = true;
		}
		
		return retval;
	}
	
	/**
	 * called to get a data source to work from.
	 * @param in byte source
	 * @param encoding encoding
	 * @param isBinaryData if this is binary data
	 * @return flat file data source to parse the data.
	 */
	public FFDataSource getFFDataSource(InputStream in, String encoding, boolean isBinaryData)
	{
		FFDataSource retval = null;
		
		try
		{
			// The cast assumes every charset the provider returns is a wmCharset.
			wmCharset charset = (wmCharset) getCharset(encoding);
			
			if (charset == null)
			{
				return retval;
			}
			
			// Binary data in a "WM_" charset is always parsed by bytes, whatever the config says.
			if (isBinaryData && encoding.startsWith("WM_"))
			{
				retval = new ByteFFDataSource(in, charset, true);
			}
			else
			{
				// if they are using Config and have enableByteOrientedParsing set to true,
				// look to see if the charset is single byte only.  If so, use regular 
				// unmodified methods.  If it is multi-byte, then use the new methods.
				
				if (isSingleByteEncoding(charset) ||
						Config.enableByteOrientedParsing() == false)
				{
					retval = new CharFFDataSource(in, encoding, true);
				}
				else
				{
					retval = new ByteFFDataSource(in, charset, true);
				}
			}
		}
		catch (IOException e)
		{
			retval = null;
		}
		
		return retval;
	}
	
	public FFDataSource getFFDataSource(InputStream in, String encoding)
	{
		return getFFDataSource(in, encoding, false);
	}
		
	public FFDataSink createFFDataSink(OutputStream out, String encoding, int pad, char padChar)
	{
		FFDataSink retval = null;
		
		try
		{
			wmCharset charset = (wmCharset) getCharset(encoding);
			
			if (charset != null)
			{
				
				// if they are using Config and have enableByteOrientedParsing set to true,
				// look to see if the charset is single byte only.  If so, use regular 
				// unmodified methods.  If it is multi-byte, then use the new methods.
				
				if (isSingleByteEncoding(charset) ||
						Config.enableByteOrientedParsing() == false)
				{
					Writer writer = getWriter(out, getEncoder(charset));
				
					if (writer != null)
					{
						retval = new CharFFDataSink(writer, out, pad, padChar, encoding);
					}
				}
				else
				{
					// The encoder comes from the provider's charset, so the cast to wmCharsetEncoder is
					// expected to hold.
					retval = new ByteFFDataSink(out, pad, padChar, (wmCharsetEncoder)getEncoder(charset), encoding);
				}
			}
		}
		catch (IOException io)
		{
			// The failure is only printed; returning null sends the caller to its java.io
			// fallback.
			io.printStackTrace();
		}
		
		return retval;
	}
		
	public byte[] encode(String toEncode, String encoding)
	{
	    byte[] retval = null;

		Charset charset = getCharset(encoding);

		if (charset != null)
		{
		    ByteBuffer buf = charset.encode(toEncode);

		    // Copies only up to limit, since encode can return a buffer with spare capacity.
		    retval = new byte[buf.limit()];
		    buf.get(retval);
		}
			
		return retval;
	}
	
	public Reader getReader(InputStream in, String encoding)  {

        Reader retval = null;
        
        try
        {
	        ReadableByteChannel cRead = Channels.newChannel(in);

			Charset charset = getCharset(encoding);
			
			if (charset != null)
			{

				CharsetDecoder decoder = newDecoder(charset);
		        // A capacity of -1 lets Channels choose its default buffer size.
		        retval = Channels.newReader(cRead, decoder, -1);
			}
        }
        catch (UnsupportedCharsetException e)
        {
        	retval = null;
        }
        
		return retval;
	}
	
	protected CharsetDecoder newDecoder(Charset charset)
	{
		CharsetDecoder decoder = charset.newDecoder();
		
		String replaceAction = Config.getReplacementAction();
		if (replaceAction != null && replaceAction.equalsIgnoreCase("report"))
		{
			decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		}
		else // default is replace...
		{
			decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
			// Only unmappable input is governed here; malformed input keeps the decoder's default
			// action.
			decoder.replaceWith(new String(new char [] { Config.getReplacementChar() }));
		}
		
		return decoder;
	}
	
	/**
	 * Create a stream which contains the specified characters encoded
	 * in the given encoding.
	 * @param src Character data to encode
	 * @param encoding charset into which to encode
	 * @return Stream containing the encoded chars
	 */
	public InputStream getInputStream(String src, String encoding)
	{
		InputStream retval = null;
		try 
		{
			Charset c = getCharset(encoding);
			
			if (c != null)
			{
				ByteBuffer buf = c.encode(src);

				byte[] bytes = new byte[buf.limit()];
				buf.get(bytes);
				retval = new java.io.ByteArrayInputStream(bytes);
			}
		}
		catch (UnsupportedCharsetException e) 
		{
			// ignore...
		}
		
		return retval;
	}
	
	protected byte[] getReplacementBytes(Charset charset) throws IOException
	{
		CharsetEncoder encoder = null;
		
		encoder = charset.newEncoder();
		
		// Encodes the configured replacement character once so it can be installed as the
		// encoder's replacement bytes.
		ByteBuffer byteBuffer = encoder.encode(java.nio.CharBuffer.wrap(new char[] {Config.getReplacementChar()}));
		
		encoder.flush(byteBuffer);
		encoder.reset();
		
		byte[] bytes = new byte[byteBuffer.limit()];
		
		byteBuffer.get(bytes);
		
		return bytes;
	}

	/**
	 * Get an encoder for the given charset.
	 * @param charset JavaCharset to use
	 * @return the encoder for the given charset
	 * @throws IOException if the encoding can not be configured.
	 */
	public CharsetEncoder getEncoder(Charset charset) throws java.io.IOException
	{
		CharsetEncoder encoder = charset.newEncoder();

		// there are 2 cases here, either REPLACE or REPORT.
		
		String replaceAction = Config.getReplacementAction();
		// Any value other than "report", including none, means replace.
		if (replaceAction != null && replaceAction.equalsIgnoreCase("report"))
		{
			encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		}
		else // default is replace...
		{
			encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
			encoder.replaceWith(getReplacementBytes(charset));
		}
		
		return encoder;
	}

	/**
	 * Create a writer for the given output stream to write encoded chars to.
	 * @param out Stream to which data should be written.
	 * @param encoder encoder to use
	 * @return A writer for the the set of Channels mechanism
	 */
	public Writer getWriter(OutputStream out, CharsetEncoder encoder)
	{
		Writer retval = null;
			
        WritableByteChannel cWrite = Channels.newChannel(out);
        
        retval = Channels.newWriter(cWrite, encoder, -1);
		
		return retval;
	}

	/**
	 * Create a writer for the given output stream to write encoded chars to.
	 * @param out Stream to which data should be written.
	 * @param encoding Name of the canonical IANA character set to use.
	 * @return A writer for the the set of Channels mechanism. Returns null
	 * 		   if the encoding is not supported.
	 */
	public Writer getWriter(OutputStream out, String encoding) {
		Writer retval = null;
		
		try
		{	
			Charset c = getCharset(encoding);
			
			if (c != null)
			{
				CharsetEncoder encoder = getEncoder(c);
				
				retval = getWriter(out, encoder);
			}
		}
        catch (IOException e)
        {
        	retval = null;
        }

		return retval;
	}
	
	public String decode(byte[] bs, String enc) {

		String retval = null;
		
		Charset charset = getCharset(enc);
		
		if (charset != null)
		{
			java.nio.CharBuffer cbuf = charset.decode(ByteBuffer.wrap(bs));

			retval = cbuf.toString();
		}
		
		return retval;
	}
	
	public String[] getSupportedEncodings()
	{
		String[] retval = null;
		
		// Names come from each charset's toString; null is returned when the provider lists none,
		// which FFFactory.getEncodings passes on.
		java.util.Iterator it = provider.charsets();
		java.util.ArrayList list = new java.util.ArrayList();

		while (it.hasNext())
		{
			list.add(it.next().toString());
		}

		int size = list.size();
		if (size > 0)
		{
			retval = new String[size];
			retval = (String[]) list.toArray(retval);
		}
		return retval;
	}
	
	public boolean canEncode(char c, String encoding)
	{
		boolean retval = true;
		Charset charset = getCharset(encoding);
		if (charset != null)
		{
			// Uses a plain encoder, unaffected by the replacement settings.
			CharsetEncoder encoder = charset.newEncoder();
			
			retval = encoder.canEncode(c);
		}

		return retval;
	}

	private boolean alwaysUseWebMEncodings()
	{
		return "true".equals(Config.getProperty("alwaysUseWebMEncodings", "false"));
	}
	
	private boolean useG11NEncodings()
	{
		return "true".equals(Config.getProperty("useG11NEncodings", "true"));
	}
}
