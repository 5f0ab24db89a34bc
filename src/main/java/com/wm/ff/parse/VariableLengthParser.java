package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;
import com.wm.util.coder.IDataCodable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 *   Will read or produce a record length prefix of 2 binary bytes (in
 *   network byte order) followed by the variable-length record.
 *   This record length does not include the 2-byte record size itself.
 */

public class VariableLengthParser 
       implements interfaces.RecordParser, IDataCodable
{
	/**
	 * Message keys passed to Util.getMessage, not the message text.
	 */
	public static final String MSG_NON_RAW_READER   = "000014.000001";
	public static final String MSG_CANT_GET_REC_LEN = "000014.000002";
	public static final String MSG_REC_TOO_SHORT    = "000014.000003";
	public static final String MSG_NON_RAW_WRITER   = "000014.000004";
	public static final String MSG_REC_TOO_LONG     = "000014.000005";

    /* Gets the next record.
     * @param src The data source the parser will read from.
     * @param status THe parsing status that is communicated between the
     *   record parser, the delimiter parsers, and node extractors.
     * @return the next element, or null if there are no more bytes to read.
     * @exceptions
     *    EncodingException If there is an encoding error.
     *    IOException If there is an I/O error.
     *  @see FFDataSource
     */

    public ParsedElement getNextElement(FFDataSource src, ParseStatus status)
                         throws IOException
    {
        // Stays null if the delimiter parser returns no element; a null element gets no prefix
        // attached.
        ParsedElement retval = null;
        byte[] byteIn = new byte[2];
        // variable length was written as two bytes
        int read = src.readBytes(byteIn,0,2);
        // A count of zero or less means the source ended before any prefix byte, so this is the
        // normal end of input, not an error.
        if (read <= 0) {
            return null;
        }
        // Only one prefix byte was available, so the record length cannot be known.
        if (read < 2) {
            throw new IOException(Util.getMessage(MSG_CANT_GET_REC_LEN));
        }
        
        // Unsigned big-endian 16-bit length from 0 to 65535. For example, bytes 0x01 0x2C give
        // 1*256 + 44 = 300.
        int len = ((byteIn[0] & 0xff) * 256) + (byteIn[1] & 0xff);

        int[] delimiters = status.getDelimiters();

        // A prefix of zero gives an empty buffer and an empty sub-source.
        byte[] buf = new byte[len];
        read = src.readBytes(buf,0,len);

        // The stream ended before the number of bytes the prefix promised.
        if (read < len) {
            throw new IOException(Util.getMessage(MSG_REC_TOO_SHORT));
        }
        // The body is parsed from its own sub-source, so fixed-length or delimiter parsing cannot
        // read into the next record.
        FFDataSource subSrc = src.getFFDataSource(new ByteArrayInputStream(buf));
        byte[] dataBytes = subSrc.getBytes();

        // With no delimiters in the status, the whole body becomes one fixed-length element.
        if (delimiters == null) {
            char[] cbuf = new char[len];
            read = subSrc.read(cbuf, 0, len);
            // len bytes decode to at most len characters, so the sub-source should be empty once
            // len characters have been requested.
            int extra = subSrc.read();
            if (extra != -1) {
                throw new RuntimeException("assertion failed: did not read entire sub src ");
            }
            String tmp = new String(cbuf, 0, read);
            retval = new FixedLengthParsedElement(tmp, subSrc.getBoundaryTracker(tmp),dataBytes);
        } else {
            // The delimited parse runs against a status tied to the sub-source, not to the outer
            // stream.
            ParseStatus tmpStatus = status.getTempStatus(subSrc);
            DelimiterParser tmpParser = new DelimiterParser();
            retval = tmpParser.getNextElement(subSrc,tmpStatus);
            if (retval instanceof DelimitedParsedElement) {
                ((DelimitedParsedElement) retval).setBytes(dataBytes);
            }
        }

        if (retval != null) {
            // The two prefix bytes are kept, decoded with the status encoding, on the element
            // itself.
            retval.setPrependRawData(FFFactory.decode(byteIn,status.getEncoding()));
        }

        return retval;
    }

    /* Appends the given record, prefixed by its 2-byte length, to the writer.
     *   If the writer is not a RawWriter, an IOException is thrown.
     * @param record The record to append, as a String; it will
     *   be converted to the writer's encoding.
     * @param writer Where to write.  This must be a RawWriter.
     * @exceptions
     *   IOException if there was a problem writing the record.
     * @see RawWriter
     */

    public void appendRecord(final String record, 
                                   final Writer writer)
                throws IOException
    {
        // The length prefix must go out as raw bytes, so only a RawWriter's underlying stream will
        // do.
        if (!(writer instanceof RawWriter)) {
            throw new IOException(Util.getMessage(MSG_NON_RAW_WRITER));
        }
        RawWriter raw = (RawWriter)writer;
        OutputStream out = raw.getRawStream();

        String enc = raw.getEncoding();

        byte[] recordBytes = null;

        // A null record writes nothing, not even a zero-length prefix.
        if (record != null) {
            // A null encoding falls back to the platform default charset.
            if (enc == null) {
                recordBytes = record.getBytes();
            } else {
                recordBytes = record.getBytes(enc);
            }

            if (recordBytes != null) {
                int length = recordBytes.length;
                // The prefix counts encoded bytes, not characters.
                byte[] byteIn = getLengthInBytes(length);
                out.write(byteIn);
                out.write(recordBytes);
            }
        }
    }

    /**
     * Builds the 2-byte big-endian prefix: 300 gives 0x01 0x2C. A length over 65535 can't be
     * given in two bytes and is refused.
     */
    public static byte[] getLengthInBytes(int length) throws IOException
    {
        if (length > 0xffff) {
            throw new IOException(Util.getMessage(MSG_REC_TOO_LONG, String.valueOf(length)));
        }
        byte[] byteIn = new byte[2];

        int high = (length & 0xff00) / 256;
        int low  = (length & 0x00ff);

        byteIn[0] = (byte) high;
        byteIn[1] = (byte) low;

        return byteIn;
    }

    /**
     * No setup is needed for this parser.
     */

    public void setup(FFDataSink sink)
    {
    }

    public void startRecord(FFDataSink sink)
    {
        sink.startRecord();
    }

    public void endRecord(FFDataSink sink)
        throws IOException
    {
        // The prefix can only be written once the whole record is assembled and its byte length is
        // known, so both are written here at the end.
        byte[] rec = sink.getRecordBytes();
        if (rec != null) {
            byte[] byteIn = getLengthInBytes(rec.length);
            sink.writeBytes(byteIn);
            sink.writeBytes(rec);
        }
        // else we end up with an empty record and no length.
    }

    public String getEditor() {
        return "com.wm.ff.ui.recordparser.VariableLengthRecordParser";
    }


    /*
     * (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
     */
    public void setIData(IData data)
    {
        // no properties so this does nothing!
    }

    /*
     * (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#getIData()
     */
    public IData getIData()
    {
        // no properties so this does nothing!
        return IDataFactory.create();
    }

    /**
     * This parser leaves the composer unchanged.
     */
    public Composer preProcessRecord(Composer cp, DelimiterHolder delimiterHolder)
    {
        return cp;
    }
}
