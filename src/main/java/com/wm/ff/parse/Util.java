/*
 * Gathers static helpers for the flat-file parser: localized message lookup, IData string
 * encoding, parsing and display of delimiter characters, and small string and buffer utilities.
 * Message methods look up a key in the resource bundle for the default locale and prefix the
 * result with MSG_PREFIX and a shortened key. getCharInfo turns a delimiter written as one
 * character, a backslash escape or a decimal, octal or hex number into a code plus an optional
 * error message; getChar ignores the message and getCharEx throws it. encodeIData and decodeString
 * are inverses, built from a binary IData coder and Base64.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Base64;
import com.wm.util.Debug;
import com.wm.util.Strings;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCodable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Util
{    
    public static final String MSG_PREFIX = "[FFP.";
    
    /**
     * Message keys are passed through reformatKey, which needs at least nine characters, and are
     * also looked up in the resource bundle.
     */
    public static final String CANT_BE_NULL = "000020.000000";
    public static final String INVALID_STRING = "000020.000001";
    public static final String INVALID_NUM_FORMAT = "000020.000002";
    public static final String STRING_TOO_LONG = "000020.000003";
    public static final String INVALID_UNICODE = "000020.000004";
    public static final String UNKNOWN_ESCAPE_TYPE = "000020.000005";
    public static final String INVALID_HEX = "000020.000006";
    public static final String INVALID_OCT = "000020.000007";
    public static final String CANT_ENCODE_DELIMITER = "000020.000008";
    
    /**
     * Loaded once when the class loads; getBasicMessage does not read this field and looks up the
     * bundle again on each call.
     */
    public static ResourceBundle resources;
    
    static
    {

        try
        {
            resources = ResourceBundle.getBundle( "com.wm.ff.parse.resources.Resources" );
            // ResourceBundle.getBundle throws MissingResourceException instead of returning null,
            // so a missing bundle ends up in the catch below.
            if( resources == null ) Debug.log( 1, "FFParser", "ERROR: Unable to load resource bundle");
        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }
        
    
    }
    
    /**
     * Returns null, not an empty array, for null or empty input. System.arraycopy throws
     * ArrayStoreException if an element is not an instance of aClass.
     */
    public static Object[] convertArray( IDataCodable src[], Class aClass ) 
        throws java.lang.RuntimeException
    {
        Object[] retval = null;
    
        if( src != null  &&  src.length > 0 )
        {
            retval = (Object[])Array.newInstance( aClass, src.length );
            System.arraycopy(src, 0, retval, 0, retval.length );
        }
        return retval;
    }
    /**
     * The Locale argument is not passed on; the text comes from the default locale. The same holds
     * for the other overloads that take a Locale.
     */
    public static String getMessage( String key, Object[] values, Locale l )
    {
        return getMessage( key, values );
    }
    
    /**
     * Fills the {0}, {1}, ... placeholders of the already-prefixed message with MessageFormat, so
     * a single quote in the bundle text follows MessageFormat's quoting rules.
     */
    public static String getMessage( String key, Object[] values )
    {
        String msg = getMessage( key );
        return MessageFormat.format( msg, values );
    }

    /**
     * Like getMessage but without the MSG_PREFIX and key prefix.
     */
    public static String getBasicMessage( String key, Object[] values )
    {
        String msg = getBasicMessage( key );
        return MessageFormat.format( msg, values );
    }
    
    public static String getMessage( String key, String param, Locale l )
    {
        return getMessage( key, param );
    }
    
    public static String getMessage( String key, String param )
    {
        return getMessage( key, new Object[] { param } );
    }
    
    public static String getMessage( String key, Object param1, Object param2, Locale l )
    {
        return getMessage( key, param1, param2 );
    }
    
    public static String getMessage( String key, Object param1, Object param2 )
    {
        return getMessage( key, new Object[] { param1, param2 } );
    }

    public static String getMessage( String key, Object param1, Object param2, Object param3, Locale l )
    {
        return getMessage( key, param1, param2, param3 );
    }
    
    public static String getMessage( String key, Object param1, Object param2, Object param3 )
    {
        return getMessage( key, new Object[]{ param1, param2, param3 });
    }
    
    public static String getMessage( String key )
    {
        Locale locale = Locale.getDefault();
        return getMessage( key, locale );
    }
    
    public static String getBasicMessage( String key )
    {
        Locale locale = Locale.getDefault();
        return getBasicMessage( key, locale );
    }
    
    /**
     * For example, if CANT_BE_NULL maps to the text "x", the result is "[FFP.0020.0000] x".
     */
    public static String getMessage( String key, Locale l )
    {
        String msg = getBasicMessage( key, l );
        String formattedKey = reformatKey( key );
        if( msg == null )
        {
            msg = MSG_PREFIX + formattedKey + "]";
        }
        else
        {
            msg = MSG_PREFIX + formattedKey + "] " + msg ;
        }
        return msg;
    }

    /**
     * Keeps characters 2-6 and everything after character 9, dropping the leading "00" and the
     * two digits after the dot. For example, "000020.000003" becomes "0020.0003".
     */
    protected static String reformatKey( String key )
    {
        return key.substring( 2,7 ) + key.substring( 9 );
    }
    
    public static String getBasicMessage( String key, Locale l )
    {
        // Looks up the bundle for the given locale on every call. getString throws
        // MissingResourceException for a key the bundle lacks.
        ResourceBundle resources = ResourceBundle.getBundle( "com.wm.ff.parse.resources.Resources", l );
        return resources == null ? null : resources.getString( key );
    }
    
    /**
     * Transform the IData structure specified by 'data' to a String.
     * 
     * @param data - An IData to convert to a String.
     * @return A String representation of the IData data.
     */
    static public String encodeIData( IData data )
    {
        String retval = null;
        try
        {
            // Encodes to binary, then Base64, then builds a string from the bytes as UTF-8. Base64
            // output is ASCII, so the string converts back to the same bytes. On IOException the
            // trace is written to a local StringWriter and the caller gets null.
            IDataBinCoder coder = new IDataBinCoder();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            coder.encode( bout, data );
            byte[] b1 = bout.toByteArray();
            byte[] b2 = Base64.encode( b1 );
            retval = Strings.getStringUTF8(b2 );
        }
        catch( IOException e )
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            e.printStackTrace( pw );
        }
        return retval;
    }
    
    /**
     * Transform the String enc to an IData structure.  This method expects an
     * enc, which was encoded using the encodeIData method.
     * 
     * @param enc - A String to transform into an IData structure.
     * @return IData representing the encoded String
     * 
     */
    static public IData decodeString( String enc )
    {
        IData retval = null;
        try
        {
            // Reverses encodeIData step by step; on IOException the result is null.
            byte[] b1 = Strings.getBytesUTF8(enc);
            byte[] b2 = Base64.decode( b1 );
            ByteArrayInputStream bin = new ByteArrayInputStream( b2 );
            IDataBinCoder coder = new IDataBinCoder();
            retval = coder.decode( bin );
        }
        catch( IOException e )
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            e.printStackTrace( pw );
        }
        return retval;
    }
    
    /**
     * True only when s equals one of the two Const CRLF values; null gives false.
     */
    public static boolean isCRLFString( String s )
    {
        boolean retval = false;
        if( Const.CRLF.equals( s ) || Const.CRLF_STRING.equals( s ) )
        {
            retval = true;
        }
        return retval;
    }

    /**
     * Result of parsing a delimiter: c is -1 when no character could be produced, and a non-null
     * msg marks an error, even when c is valid.
     */
    static class CharInfo
    {
        int c = -1;
        String msg = null;
        
        public CharInfo( int toSet, String msg )
        {
            c = toSet;
            this.msg = msg;
        }
        
        public int getChar()
        {
            return c;
        }        
        
        /**
         * Builds a new Exception on each call, or returns null when there is no error.
         */
        public Exception getException()
        {
            Exception retval = null;
            if( msg != null )
            {
                retval = new Exception( msg );
            }
            return retval;
        }
        
    }
    
    /**
     * Returns the parsed code even when parsing also produced an error, and -1 for null or empty
     * input.
     */
    public static int getChar( String s )
    {
        CharInfo charInfo = getCharInfo( s );
        return charInfo.getChar();        
    }        
    
    public static int getCharEx( String s ) throws Exception
    {
        CharInfo charInfo = getCharInfo( s );
        Exception ex = charInfo.getException();
        if( ex != null )
        {
            throw ex;
        }
        return charInfo.getChar();        
    }
    /**
     * Readable mode writes control characters as two-character escapes, for example '\n' as a
     * backslash followed by n, which getCharInfo parses back to '\n'. A backslash comes out as a
     * lone backslash, which getCharInfo also reads back as a backslash.
     */
    public static String getCharString( int c )
    {
        String retval = null;
        if( c == -1 )
        {
            retval = "";
        }
        else if( Config.useReadableDelimiters() )
        {
            switch( c )
            {
                case '\r':
                    retval = "\\r";
                    break;
                case '\n':
                    retval = "\\n";
                    break;
                case '\t':
                    retval = "\\t";
                    break;
                case '\f':
                    retval = "\\f";
                    break;
                case '\\':
                    retval = "\\";
                    break;
                default:
                    retval = String.valueOf( (char)c );
                    break;
            }
        }
        else
        {
            retval = String.valueOf( (char)c );
        }
        return retval;
    }

    /**
     * Chooses a parse by the first character: a backslash escape, a digit-led number, or any other
     * single character.
     */
    protected static CharInfo getCharInfo( String s )
    {
        if( s == null || s.length() == 0 )
        {
            return new CharInfo( -1, Util.getMessage( Util.CANT_BE_NULL ) );
        }
        else if( s.charAt( 0 ) == '\\' )
        {
            // A lone backslash stands for itself.
            if( s.length() == 1 ) return new CharInfo( '\\', null );
            
            char test = s.charAt( 1 );
            int c = -1;
            // Starts as an unknown-escape error; each recognised escape clears it, so an unlisted
            // one such as a backslash followed by x keeps c at -1 and the message.
            String msg = Util.getMessage( Util.UNKNOWN_ESCAPE_TYPE, s );
            switch( test )
            {
                case 'n':
                    c = '\n';
                    msg = null;
                    break;
                case '\'':
                    msg = null;
                    c = '\'';
                    break;
                case '\"':
                    msg = null;
                    c = '\"';
                    break;
                case 't':
                    c = '\t';
                    msg = null;
                    break;
                case 'r':
                    msg = null;
                    c = '\r';
                    break;                    
                case 'f':
                    msg = null;
                    c = '\f';
                    break;                    
                case 'u':
                    if( s.length() < 6 )
                    {
                        return new CharInfo( -1, Util.getMessage( Util.INVALID_UNICODE, s ) );
                    }
                    if( s.length() > 6 )
                    {
                        return new CharInfo( -1, Util.getMessage( Util.INVALID_UNICODE, s ) );
                    }
                    String s1 = s.substring( 2, 6 );
                    try
                    {
                        return new CharInfo( (char) Integer.parseInt( s1, 16 ), null );
                    }
                    catch( NumberFormatException n )
                    {
                        return new CharInfo( -1, Util.getMessage( Util.INVALID_UNICODE, s ) );
                    }                   
            }
            // A known escape followed by extra characters, such as a backslash, n, x, keeps the
            // code for '\n' but is reported as INVALID_STRING.
            if( s.length() != 2 )
            {
                return new CharInfo( c, Util.getMessage( Util.INVALID_STRING, s ) );
            }
            return new CharInfo( c, msg );   
        }
        else if( Character.isDigit( s.charAt( 0 ) ) )
        {
            int base = 10;
            String s1 = s;
            String msg = null;
            // A leading zero selects hex after 0x or 0X, otherwise octal. For example, "0x0A"
            // gives 10, "012" gives 10, and "0" gives 0. "0x" is only two characters, so it falls
            // to the octal branch and fails to parse.
            if( s.charAt( 0 ) == '0' )
            {   
                if( s.length() > 2 && ( s.charAt( 1 ) == 'X' || (s.charAt( 1 ) == 'x' ) ) )
                {
                    s1 = s.substring( 2 );
                    base = 16;
                    if( s.length() > 4 )
                    {
                        // Over-long input is flagged but still parsed, so "0x0041" yields 65 with
                        // an INVALID_HEX message.
                        msg = Util.getMessage( Util.INVALID_HEX, s );
                    }
                }
                else
                {
                    base = 8;
                    if( s.length() > 4 )
                    {
                        msg = Util.getMessage( Util.INVALID_OCT, s );
                    }
                }
            }
            int c = -1;
            try
            {
                // Casting to char keeps only the low 16 bits, so decimal "65601" becomes 65601 -
                // 65536 = 65. A parse failure replaces any earlier message with
                // INVALID_NUM_FORMAT.
                c = (char)Integer.parseInt( s1, base );
            }
            catch( NumberFormatException n )
            {
                msg = Util.getMessage( Util.INVALID_NUM_FORMAT, s );
            }
            return new CharInfo( c, msg );
        }
        else 
        {   
            String msg = null;
            // Any other text uses its first character, so "ab" yields 'a' together with a
            // STRING_TOO_LONG message.
            if( s.length() > 1 )
            {
                msg = Util.getMessage( Util.STRING_TOO_LONG, s );
            }
            return new CharInfo( s.charAt( 0 ), msg );
        }
    }

    
   /**
    * Lists each char's UTF-16 value in hex, not encoded bytes. For example, "A\n" gives "41 a "
    * after the quoted original.
    */
   public static String getBytes( String string )
   {
       String retval = "";
       if( string != null )
       {
           StringBuffer buf = new StringBuffer();
           buf.append( "Original: " );
           buf.append( "`" + string + "` bytes: " );
           for( int i = 0; i < string.length(); i ++ )
           {
               buf.append( "" + Integer.toHexString( string.charAt( i ) ) + " " );
           }
           retval = buf.toString();
       }
       return retval;
   }
    
    /**
     * Unconditionally sets the value for key to value, by setting the 
     * IDataCursor to the key if it exists, thus replacing the existing value or
     * if it doesn't, by making the last element the current element and then
     * inserting the key and value after the currentElement.
     * 
     * @param cur - The cursor to set
     * @param key - The key to find or insert
     * @param value - The value for key
     * @see com.wm.data.IDataCursor
     */
    public static void setValue( IDataCursor cur, String key, Object value )
    {
        // first(key) positions on the first match only, so any later entries with the same key
        // keep their values.
        if( cur.first( key ) )
        {
            cur.setValue( value );
        }
        else
        {
            cur.last();
            cur.insertAfter( key, value );
        }
    }
    
    /**
     * Remove all \r and \n characters from the input String toTrim.
     * 
     * @param toTrim - The String to remove the \r and \n characters from.
     * @return A String which is a new reference and does not contain any \r or
     * \n characters.
     */
    public static String trimCRLF( String toTrim )
    {
        String retval = null;
        if( toTrim != null )
        {
            int size = toTrim.length();
            StringBuffer buf = new StringBuffer( size );
            for( int i = 0; i < size; i++ )
            {
                char c = toTrim.charAt( i );
                if( c != '\r' && c != '\n' )
                {
                    buf.append( c );
                }
            }
            retval = buf.toString();
        }
        return retval;
    }
    
    public static String bytesToString( byte[] buf )
    {
        StringBuffer retval = new StringBuffer();
        if( buf != null )
        {
            for( int i = 0; i < buf.length; i++ )
            {
            
                // Masking after the shift removes sign extension: byte 0xFF shifts to -1, and &
                // 0x0F makes it 15, giving "ff". Each byte becomes two lowercase hex digits,
                // separated by single spaces.
                int low = buf[ i ] & 0x0F;
                int hi = ( buf[ i ] >> 4 ) & 0x0F;
                if( i != 0 ) retval.append( " ");
                retval.append( Integer.toHexString( hi ) );
                retval.append( Integer.toHexString( low ) );
            }
        }
        return retval.toString();
    }

    /**
     * Entries of -1 mean no delimiter and are skipped. The first character the encoding cannot
     * represent throws a ServiceException naming the character, its hex value and the encoding.
     */
    public static void validateDelimiters( int[] delimiters, String encoding ) throws Exception 
    {
        if( delimiters != null )
        {
            for( int i = 0; i < delimiters.length; i++ )
            {
                int c = delimiters[ i ];
                if( c != -1 )
                {
                    if( ! com.wm.ff.parse.io.FFFactory.canEncode( (char) c, encoding ) )
                    {    
                        Object[] params = 
                        { 
                            Character.toString( (char) c ), 
                            Integer.toHexString( c ), 
                            encoding 
                        };
                        throw new com.wm.app.b2b.server.ServiceException( Util.getMessage( 
                                Util.CANT_ENCODE_DELIMITER, params ) );
                    }
                }
            }
        }
    }	

	/**
	 * Peeks at up to buf.length characters without consuming them: mark, read, then reset returns
	 * the reader to where it started. The mark limit covers the buffer plus the up to 1024 skipped
	 * whitespace characters.
	 */
	public static int fillBuffer(com.wm.ff.parse.io.FFDataSource reader,
								char[] buf, 
								boolean ignoreWhitespace ) 
							throws java.io.IOException
	{
		int charsToRead = buf.length;
		int charsRead = 0;
		if( charsToRead > 0 )
		{
			// skip up to 1024 leading whitespace characters so we can find
			// the start of the record.
			reader.mark( charsToRead + 1024 );
			int i=0;
			while( i < 1024 )
			{
				int c = reader.read();
				if(	c != -1 && 
					Character.isWhitespace( (char) c ) &&
					ignoreWhitespace )
				{
					i++;
				}
				else
				{
					if( c != -1  )
					{
						// For example, with a buffer of 4, input "  ABCDE" and ignoreWhitespace
						// true, two spaces are skipped, buf[0] is 'A', the bulk read fills "BCD",
						// and 4 is returned. With ignoreWhitespace false the loop stops at the
						// first character.
						buf[ 0 ] = (char) c;
						charsRead++;
					}
					break;
				}
			}
			
			// A single read may return fewer characters than requested, so the count can be less
			// than the buffer length before end of input.
			int read = reader.read( buf, 1, buf.length-1 );
			if( read > 0 ) charsRead += read;
			reader.reset();
		}
		return charsRead;
	}
	
	/**
	 * Character.isSpaceChar matches Unicode space separators such as a no-break space, but not tab
	 * or newline. When nothing is trimmed, the same String is returned, and a null argument throws
	 * NullPointerException.
	 */
	public static String trimLeft( String s )
	{
		String retval = null;
		
		int index = 0;
		char[] c = s.toCharArray();
		for( int i = 0; i < c.length; i++ )
		{
			if( Character.isSpaceChar( c[ i ] ) )
			{
				index++;
			}
			else
			{
				break;
			}
		}
		if( index > 0 )
		{
			retval = new String( c, index, c.length - index );
		}
		else
		{
			retval = s;
		}
		return retval;		
	}

    public static String trimRight( String s )
    {
        String retval = s;
        
        char[] c = s.toCharArray();
        if( c.length > 0 )
        {
            int index = c.length;
            for( int j = index - 1; j >=0; j-- )
            {
                if( Character.isSpaceChar( c[ j ] ) )
                {
                    index--;
                }
                else
                {
                    break;
                }
            }
            if( index != c.length  )
            {
                retval = new String( c, 0, index );
            }
        }
        return retval;        
    }
	
}
