package com.wm.ff.parse;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The BINEDIRecordParser parses EDI data that contains BIN segments.  A BIN
 * segment starts with BIN followed by the field delimiter; its BIN01 field
 * holds the count of bytes of binary data that follow as BIN02.
 *
 * The internal representation of this binary data is a Base64 Encoded
 * string.  All other segments are parsed by the EDIRecordParser.
 */
public class BINEDIRecordParser extends EDIRecordParser {

    public ParsedElement getNextElement(FFDataSource ds, ParseStatus status)
        throws IOException
    {
        ParsedElement pe = null;

        //Mark the data source so up to 40 characters can be re-read
        ds.mark(40);

        //loop through characters to find the first 4 that are not leading whitespace
        int i = 0;
        StringBuffer firstFourChars = new StringBuffer();
        int b = 0;


        // Stops after four significant characters, end of data, or 40 reads, so a long whitespace
        // run cannot go past the mark.
        while ((firstFourChars.length() < 4) && (b >= 0) && (i != 40)) {
            b = ds.read();
            i++;
            if (firstFourChars.length() == 0 && status.skipWhiteSpace() &&
                Character.isWhitespace((char) b)) {
                continue;
            }
            firstFourChars.append((char) b);
        }//End while loop

        // Index 1 of the delimiter array is used as the field delimiter, both to recognise "BIN"
        // plus that delimiter and when splitting BIN01.
        int[] delimiters = status.getDelimiters();
        if (firstFourChars != null && (isBINSegment(firstFourChars.toString(), 
            (char) delimiters[1]))) {
            //Do parsing for BIN element
            pe = getBINElement(ds, status, firstFourChars.toString());
        } else {
            //ensure the data source is reset
            ds.reset();
            pe = super.getNextElement(ds, status);
        }
        
        return pe;
    }//End getNextElement

    /**
     * This method checks if the next segment is the BIN segment by checking
     * the first four characters of the segment.  The segment must start with
     * BIN followed by the field delimiter specified by the ParseStatus object.
     *
     * @param   buff    A String containing the first 4 characters of the
     *          segment.
     * @param   fieldDelimiter  This is the character that separates the fields
     *          of the segment.
     *
     * @return  Returns true boolean value if the next segment is the BIN 
     *          segment or else returns false.
     */
    private boolean isBINSegment(String buff, char fieldDelimiter)
    {
       // Case-sensitive; with '+' as the field delimiter, only "BIN+" matches.
       if (("BIN" + fieldDelimiter).equals(buff)) 
              return true;
       
               return false;
    }//End isBINSegment

    public ParsedElement getBINElement(FFDataSource ds, ParseStatus status, 
        String firstFourChars) throws IOException
    {
        int[] delimiters = status.getDelimiters();
        DelimitedParsedElement pe = null;

        // With no delimiters pe stays null and the delimiters[1] lookup below fails, so callers
        // must supply delimiters.
        if (delimiters == null) {
            int c = ds.read(); //expect the end of the data

            if (c != -1) {
                throw new RuntimeException (Util.getMessage(MSG_DELIM_NOT_SET));  //$NON-NLS-1$
            }
        } else {
            pe = new DelimitedParsedElement(delimiters.length);
        }
        int count = 0;
        StringBuffer buf = new StringBuffer(firstFourChars);
        int c = -1;
        int b = 0;

        // Reads up to and including the delimiter that ends BIN01; for "BIN+5+" the buffer becomes
        // "BIN+5+".
        while ((b = ds.read()) >= 0) {
            buf.append((char) b);
            if (b == delimiters[1])
                    break;
        }
        pe.markField(3, 1, 3);

        //Now the buffer holds the data up to the second field delimiter,
        //including the value of BIN01 that gives the number of bytes to follow.
        String string = buf.toString();
        int firstIndexOfFD = string.indexOf(delimiters[1]);
        // In "BIN+5+" the first delimiter is at 3 and the second at 5, so BIN01 is "5".
        int secondIndexOfFD = string.indexOf(delimiters[1], firstIndexOfFD + 1);
        if (secondIndexOfFD < 0) {
            throw new RuntimeException("The BIN segment in the data does not"
                + " contain field delimiters.");
        }
        pe.markField(secondIndexOfFD,1,secondIndexOfFD);
        String valBin01 = string.substring(firstIndexOfFD+1, secondIndexOfFD);
        int lengthOfBIN02 = 0;
        try
        {
            lengthOfBIN02 = Integer.parseInt(valBin01);
        }
        catch(NumberFormatException nfe)
        {
            throw new RuntimeException("The value of BIN01 is non numeric.");
        }
        if (lengthOfBIN02 < 0)
        {
            throw new RuntimeException("The value of BIN01 is negative.");
        }
        
        // Read 'lengthOfBIN02' bytes from the data source (FFDataSource)
        // and save it internally as a byte array.
        ByteArrayOutputStream bin02Out =
            new ByteArrayOutputStream(Math.min(lengthOfBIN02, 8192));
        byte chunk[] = new byte[8192];
        int remaining = lengthOfBIN02;
        while (remaining > 0)
        {
            int toRead = Math.min(remaining, chunk.length);
            int bytesRead = ds.readBytes(chunk, 0 /*skip none*/, toRead);
            
            if(bytesRead < 0)
            { // There is not enough data to satisfy the 'lengthOfBIN02'
              // bytes needed by the BIN02 element of BIN segment.
              throw new RuntimeException (lengthOfBIN02 + " bytes of data is not" 
                  + " available to read as the value of BIN02 segment." );
            }
            // A zero-byte read ends the loop early, so BIN02 may be shorter than BIN01 declares
            // without any error.
            if (bytesRead == 0)
            {
                break;
            }
            bin02Out.write(chunk, 0, bytesRead);
            remaining -= bytesRead;
        }
        byte bin02byte[] = bin02Out.toByteArray();
      
        //Invoke the pub.string:base64Encode for the above read bytes.
        Object[][]  input = { { "bytes", bin02byte } };                 //$NON-NLS-1$
        IData       temp  = IDataFactory.create(input);
        
        String bin02AsString = null;
        try
        { 
            // Binary data is carried as Base64 text, so the clean data mixes the raw header with
            // the encoded payload.
            Service.doInvoke("pub.string","base64Encode",temp);
            bin02AsString = ValuesEmulator.getString(temp, "value");//$NON-NLS-1$
        }
        catch (Exception e)
        {
          throw new RuntimeException(e.getLocalizedMessage());
        }
        buf.append(bin02AsString);
                
        // read next field delimiter
        count = buf.length();
        pe.markField(count, 0, count);
        // Consumes the character after BIN02, normally the segment terminator, and appends it to
        // the raw data only (at the end of the data there is none).
        c = ds.read();
        // The buffer always holds at least "BIN" plus a delimiter, so count is never zero and this
        // branch never returns null.
        if ((count == 0) && (b < 0)) {
            pe = null;
        } else {
            pe.setCleanData(buf.toString());
            pe.setRawData(c < 0 ? buf.toString() : buf.toString() + (char) c);
            pe.setTracker(ds.getBoundaryTracker(buf.toString()));
            pe.setRecDelimCount(0);
        }
        return pe;
    }
    
}//End of BINEDIRecordParser
