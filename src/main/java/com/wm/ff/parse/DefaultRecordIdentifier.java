package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Map;

// The default implementation of a record identifier (used to identify an id from the beginning of records)
// uses the position of where an id appears in a record as the way to locate the id.  The position is zero based
// (fourth field, for example, is position = 3).
//
public class DefaultRecordIdentifier implements interfaces.RecordIdentifier {


  public static final String POS_KEY = "FieldPosition";
  /**
   * Message key looked up through Util.getMessage when a negative position is rejected.
   */
  public static final String CANT_BE_NEGATIVE = "000016.000001";

  //
  // Variables
  //

  int _pos = 0;


  //
  // Methods
  //

  public DefaultRecordIdentifier() {
  }

  /**
   * Rejects negative positions; the no-argument constructor uses position 0, the first field.
   */
  public DefaultRecordIdentifier(int position) {
    if (position < 0) throw new RuntimeException(Util.getMessage(CANT_BE_NEGATIVE));
    _pos = position;
  }

  public void setAllRecords(Map allRecords) { }

  public int getPosition() { return _pos; }

  public String getEditor() { return null; }

  public void addIDToComposer(String id, Composer toCompose) {
    // The composer receives this record's ID and the field position where it goes.
    toCompose.put(id,_pos);
  }

  public String getID(ParsedElement record) {
    String retval = null;
    ParsedElement id = record.get(_pos, false);
    if (id != null) {
      // When the field has subfields, the ID is read from the first subfield.
      if (id.getChildCount() > 0) {
        id = id.get(0, false);
      }
      retval = id.getCleanData();
    }
    return retval;
  }


  public void setIData(IData data) {
    if (data != null) {
      IDataCursor cur = data.getCursor();
      try {
        if (cur.first(POS_KEY)) {
          // The stored value must be a String of digits; a non-numeric value throws
          // NumberFormatException. The position is not checked for being negative here, unlike in
          // the constructor.
          _pos = Integer.parseInt((String)cur.getValue());
        }
      } finally {
        cur.destroy();
      }
    }
  }

  public IData getIData() {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    cur.insertAfter(POS_KEY,String.valueOf(_pos));
    cur.destroy();
    return retval;
  }

}
