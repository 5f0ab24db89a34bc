package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Arrays;
import java.util.Map;

/**
 * A record identifier that finds the record ID at a fixed position in the
 * record.
 */
public class PositionalRecordIdentifier implements interfaces.RecordIdentifier
{
   String [] _rid;
   /**
    * Zero-based offset of the ID; also used when writing the ID back in addIDToComposer.
    */
   int _start; // starting position of record type
   NodeExtractorImpl.FixedPosExtractor _extractor;

   public final static String IDarray_KEY = "IDarray";
   public final static String OFFSET_KEY = "OFFSET";

   /**
    * Constructor
    */
   public PositionalRecordIdentifier()
   {
      _rid = null;
      _start = 0;
      // Length -1 is passed to the extractor as the extract length.
      _extractor = new NodeExtractorImpl.FixedPosExtractor(0,-1);
   }

   /**
    * Constructor
    * @param offset  The offset in the record where the ID is to be found.
    *    Zero based.
    */
   public PositionalRecordIdentifier(int offset)
   {
      // Negative offsets are rejected before any field is set.
      if (offset<0)
         throw new RuntimeException(Util.getMessage(DefaultRecordIdentifier.CANT_BE_NEGATIVE));
      _extractor = new NodeExtractorImpl.FixedPosExtractor(offset,-1);
      _rid = null;
      _start = offset;
   }
   
   public int getStart() { return _start; }

   /**
    * Get the name of the editor.  This is for when the identifier is saved
    * to flat file.
    *
    * @return The name of the editor.
    */
   public String getEditor() { return null; }
   public void setAllRecords(Map allRecords)
   {
      if (allRecords == null)
         return;
      // Record names become the candidate IDs; sorting lets getID find the longest match first.
      _rid = (String [])allRecords.keySet().toArray(new String[allRecords.size()]);
      Arrays.sort(_rid);
   }

   public String getID(ParsedElement record)
   {
      String retval = null;
      if (_rid != null && _rid.length != 0)
      {
         Object obj = _extractor.getRawElement(record, null, null);
         if (obj != null)
         {
            String src = obj.toString();
            // Scans from the end of the sorted array so a longer ID wins over a prefix of it, e.g.
            // "AB1" before "AB".
            for (int i=_rid.length-1; i>=0; i--)
            {
               if (src.startsWith(_rid[i]))
               {
                  retval = _rid[i];
                  break;
               }
            }
         }
      }
      // Null when no IDs are known, nothing is extracted, or no ID is a prefix of the data.
      return retval;
   }

   public void addIDToComposer(String id, Composer toCompose)
   {
      if (id!=null)
      {
         // The ID is written at _start with its own length.
         toCompose.put(id, _start, id.length());
         // Unless the pre-10.5 behaviour is configured, an ID that starts the record is also
         // added as field 0.
         if (_start == 0 && Config.getProperty("recordIdentifierPre105Version", "false").equalsIgnoreCase("false"))
            toCompose.put(id, 0);
      }
   }

   public void setIData(IData data)
   {
      if (data != null)
      {
         IDataCursor cur = data.getCursor();
         try
         {
            // Each key is optional; a missing one keeps the current value. A non-numeric OFFSET
            // throws NumberFormatException.
            if (cur.first(OFFSET_KEY))
               _start = Integer.parseInt((String)cur.getValue());
            if (cur.first(IDarray_KEY))
               _rid = (String [])cur.getValue();
            // The extractor is rebuilt so a changed offset takes effect.
            _extractor = new NodeExtractorImpl.FixedPosExtractor(_start,-1);
         }
         finally
         {
            cur.destroy();
         }
      }
   }

   public IData getIData()
   {
      IData retval = IDataFactory.create();
      IDataCursor cur = retval.getCursor();
      // Offset is stored as a string to match what setIData parses back.
      cur.insertAfter(OFFSET_KEY, String.valueOf(_start));
      cur.insertAfter(IDarray_KEY, _rid);
      cur.destroy();
      return retval;
   }
}
