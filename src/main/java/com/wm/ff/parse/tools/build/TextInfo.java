/*
 * Finds the notes for a location in four per-category maps, taken from the given map under keys
 * such as ".TEXT,SETS", and appends them to text through a writer for that category. Each note is
 * a "type,message" string parsed by WriterInfo, and the map key is the location's toString, so the
 * location must be positioned before getInfo is called.
 */
package com.wm.ff.parse.tools.build;

import com.wm.ff.parse.DocumentDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TextInfo {

  /**
   * Category codes passed to getInfo; any other value selects no map and no writer, so nothing is
   * appended.
   */
  public static final int SETS = 100;
  public static final int SEGS = 105;
  public static final int COMS = 110;
  public static final int ELMS = 115;

  private HashMap _setsText;
  private HashMap _segsText;
  private HashMap _comsText;
  private HashMap _elmsText;
  private TextInfoWriter _setsInfoWriter;
  private TextInfoWriter _segsInfoWriter;
  private TextInfoWriter _comsInfoWriter;
  private TextInfoWriter _elmsInfoWriter;

  public TextInfo(HashMap map) {
    _setsText = (HashMap) map.get(".TEXT,SETS");
    _segsText = (HashMap) map.get(".TEXT,SEGS");
    _comsText = (HashMap) map.get(".TEXT,COMS");
    _elmsText = (HashMap) map.get(".TEXT,ELMS");
    _setsInfoWriter = new SetsInfoWriter();
    _segsInfoWriter = new DefaultInfoWriter();
    // SEGS, COMS and ELMS share one DefaultInfoWriter, which has no fields.
    _comsInfoWriter = _segsInfoWriter;
    _elmsInfoWriter = _segsInfoWriter;
  }

  /**
   * Only creates a location rooted at docName; doc is not read.
   */
  public ChangedLocation writeDocDetails(String docName, DocumentDefinition doc) {
    ChangedLocation retval = new ChangedLocation(docName);
    return retval;
  }

  public String getInfo(ChangedLocation location, String appendTo, int type) {
    HashMap map = null;
    TextInfoWriter writer = null;
    switch (type) {
      case SETS:
        map = _setsText;
        writer = _setsInfoWriter;
        break;
      case SEGS:
        map = _segsText;
        writer = _segsInfoWriter;
        break;
      case COMS:
        map = _comsText;
        writer = _comsInfoWriter;
        break;
      case ELMS:
        map = _elmsText;
        writer = _elmsInfoWriter;
        break;
    }
    boolean appended = false;
    if (map != null) {
      // Notes are keyed by the location string, for example "DOC~2~0"; a missing key leaves
      // nothing appended.
      ArrayList notes = (ArrayList) map.get(location.toString());
      if (notes != null) {
        Iterator i = notes.iterator();
        while (i.hasNext()) {
          String data = (String) i.next();
          WriterInfo info = new WriterInfo(data);
          String tmp = writer.getInfo(info, location, appendTo);
          // A writer returns null to skip a note, so appendTo keeps only the text gathered so far.
          if (tmp != null) {
            appendTo = tmp;
            appended = true;
          }
        }
      }
    }
    if (!appended) {
      appendTo = null; // null tells the caller nothing was appended
    }
    return appendTo;
  }

}
