/*
 * Declares the encoding operations that FFFactory loads by reflection and delegates to; a null
 * from the data source, sink, encode, decode, reader, writer or stream methods makes FFFactory
 * fall back to plain java.io conversions.
 */
package com.wm.ff.parse.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface FFFactory_JVM14_INF {
		
	public FFDataSource getFFDataSource(InputStream in, String encoding, boolean isBinaryData);
		
	public FFDataSource getFFDataSource(InputStream in, String encoding);
	
	public FFDataSink createFFDataSink(OutputStream out, String encoding, int pad, char padChar);
		
	public byte[] encode(String toEncode, String encoding);
	
	public Reader getReader(InputStream in, String encoding);

	public Writer getWriter(OutputStream out, String encoding);
	
	public InputStream getInputStream(String src, String encoding);
	
	public String decode(byte[] bs, String enc);
	
	/**
	 * FFFactory.init calls this once as a probe, and any runtime or linkage error it throws turns
	 * delegation off.
	 */
	public String[] getSupportedEncodings();
	
	public boolean canEncode(char c, String encoding);
}
