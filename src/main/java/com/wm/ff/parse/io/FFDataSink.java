package com.wm.ff.parse.io;

import java.io.IOException;

/**
 * Interface for writing out formatted data.
 */
public interface FFDataSink 
{
      /** pad a field on the beginning. e.g. LEFT PAD */
      public final static int LEFT_PAD = 10; // definitions should start at 10.

      /** Pad a field to the end */
      public final static int RIGHT_PAD = 20;

      /** used for literals, it does not matter. */
      public final static int NO_PAD = 30;

      /**
       * Write the buffer as part of the current record.
       * DataSinks can internally treat all the data as char or byte data.
       * buffers should be convert to the char/byte data.
       * @param buf
       * @throws IOException
       */
      public void append(String buf) throws IOException;

      /**
       * Write the character as part of the current record.
       * @param c
       * @throws IOException
       */
      public void append(char c) throws IOException;

      /**
       * Write the field out starting at position start.
       * @param buf
       * @param start The location where the field starts.
       * @param length The length of the field.
       */
      public void writeField(String buf, int start, int length) throws IOException;

      /**
       * Write data from a given index in the buffer.  The fields (in buf)
       * already account for the start.
       * @param buf
       * @param start The location where the field starts.
       */
      public void writeField(String buf, int start) throws IOException;


      /**
       * Writes the specified byte buffer to the output stream.
       * @param buf the data to be written.
       * @throws IOException
       */
      public void writeBytes(byte[] buf) throws IOException;



      // -------------------------------------------------------------
      // The following functions should be used to signify bytes as part
      // of the stream
      // -------------------------------------------------------------

      /**
       * Write data that does not belong to the "defined" structure
       * for this record.
       * Implementations need to know what actual data structure this is.
       * @param data The data being used
       * @throws IOException
       */
      public void writeUndefData(String data) throws IOException;
      /**
       * Byte data outside the defined record structure.
       */
      public void writeUndefData(byte[] bytes) throws IOException;
      
      /**
       * @return Returns the recordLength.
       */
      public int recordLength() throws IOException;

      /**
       * Sets the capacity of the actual capacity of the record;
       * @param size
       */
      public void setCapacity(int size);

      /**
       * Writes the current record out to the source.
       */
      public void endRecord() throws IOException;

      /**
       * Called to notify the sink to start writing a new record.
       */
      public void startRecord();
      
      /**
       * Returns the document for a character-oriented data source. This is the entire
       * document.  Will return null for a byte-oriented data source as the document
       * for bytes is already there.
       **/
      public String getDocument();

      /**
       * Returns the byte array for a byte format.
       * Currently returns null for character oriented data sources.
       **/
      public byte[] getBytes();

      /**
       * Closes the underlying outputs as well.
       */
      public void close() throws IOException;

      /**
       * The current record's contents in the sink's encoding.
       */
      public byte[] getRecordBytes() throws IOException;

      /**
       * NOTE: Offsets are not implemented for bytes.
       */
      public void setOffset();

      /**
       * Returns what was written since the matching setOffset and goes back to the earlier buffer;
       * calls must be paired.
       */
      public String clearOffset();
      /**
       * One of LEFT_PAD, RIGHT_PAD or NO_PAD.
       */
      public int getAlign();



} // public interface FFDataSink
