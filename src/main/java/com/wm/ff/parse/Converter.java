/*
 * Writes an IData tree to an FFDataSink as flat-file records, matching its keys against a
 * container of node usages that describe each record. The public cvtToString overloads fill in
 * defaults (no totals, no start path, "false" for validateWithoutRecordIdentifier) and lead to two
 * full versions, which differ only in whether signalError is set on matched usages. A full version
 * optionally descends to a start path with skipToNewStart and calls rp.setup. It then walks either
 * the container's declared order (sorted) or vin's key order, and passes each matched value to
 * changeToString. changeToString composes and writes one record per element, then calls back into
 * cvtToString for child containers, so the tree is written depth first with each parent record
 * before its children.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.util.Table;
import com.wm.util.tspace.Reservation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Provides a utility to convert IData to a String.
 * All state is kept on the stack and passed along to recursive calls,
 * so every method is static.
 */

public class Converter
{

    /**
     * @param sink
     * @param encoding
     * @param vin The IData to be converted to a string
     * @param nuc Used to map alt names (in vin) to field declarations
     * @param ri If a field name differs from the alt name, then the RecordIdentifier produces
     * the field name.
     * @param rp The parser that has all knowledge of how to convert fields into data.
     * @param delimiterHolder Has all delimiters.
     * @param removeEmptyField If true, then the empty field is removed.
     * @param removeEmptySubField If true, then the empty sub field is removed.
     * @param defaultRecord If present, then use instead of looking into nuc
     * @param sorted If true, then the vin is in the sorted order as the nuc
     * @param floatingRecord The floatingRecord is present, and if a pos has the name of the alt name
     * then use the IData contained in the floating record position.
     * @throws IOException if failed to convert.
     */
    public static void cvtToString( FFDataSink sink,
                                    String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord) throws IOException
    {
      // Passing "false" for validateWithoutRecordIdentifier means the record identifier is added
      // to each composed record unless the recordIdentifierCheck property is set to something
      // other than "false".
      cvtToString(sink, encoding, vin, nuc, ri, rp, delimiterHolder, removeEmptyField,
               removeEmptySubField, defaultRecord, sorted, floatingRecord, "false");
    }

    public static void cvtToString( FFDataSink sink,
                                    String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord,
                                    String validateWithoutRecordIdentifier) throws IOException {
      // A null Totalar skips all total summing, and a null start path makes skipToNewStart return
      // nuc unchanged, so output starts at the container's root.
      cvtToString(sink, encoding, vin, nuc, ri, rp, delimiterHolder,
                  removeEmptyField, removeEmptySubField, defaultRecord, sorted,
                  floatingRecord, null, null, validateWithoutRecordIdentifier);
    }



    public static void cvtToString( FFDataSink sink,
                                    String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord,
                                    interfaces.Totalar tot,
                                    String startAt) throws IOException {
      // Same defaulting as the other short overloads: the record identifier is still added unless
      // the config property turns it off.
      cvtToString(sink, encoding, vin, nuc, ri, rp, delimiterHolder,
                  removeEmptyField, removeEmptySubField, defaultRecord, sorted,
                  floatingRecord, tot, startAt, "false");
    }

    /**
     * Full conversion without signalError; changeToString also uses this overload for child
     * containers, so nested levels never have setValidate called on them here.
     */
    public static void cvtToString( FFDataSink sink,
                                    String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord,
                                    interfaces.Totalar tot,
                                    String startAt,
                                    String validateWithoutRecordIdentifier) throws IOException
    {
        // When startAt is null or blank this returns nuc itself; otherwise it returns the child
        // container at that path, or throws IOException if a matched step has no children.
        nuc = skipToNewStart(nuc,startAt);

        NodeUsage nu = null;
        String un = null;
        // setup runs on every call, including the nested calls that changeToString makes for child
        // containers.
        rp.setup(sink);
        // The cursor is only read in the unsorted branch, but the finally block destroys it in
        // both branches.
        IDataCursor cur = vin.getCursor();
        try
        {

        // In sorted mode the output order comes from the container's declared order, not from the
        // order of keys in vin.
        if (sorted) {
           interfaces.NodeContainerIterator nci = nuc.getContainerIterator();
           // Values are taken out of the DupHash by alternate name, so whatever remains after the
           // loop is data that no declared record claimed.
           DupHash hash = new DupHash(vin);
           while (nci.next()) {
              nu = nci.getNodeUsage();
              nu.setEncoding(encoding);
              interfaces.NodeUsageContainer children = nci.getChildContainer();
              un = nu.getName();
              String alternateName = nu.getAlternateName();
              // If nothing is stored under this alternate name and o is not an IData, IData[] or
              // Table, changeToString returns without writing anything for this usage.
              Object o = hash.getAndRemove(alternateName);
              changeToString( sink, encoding, children, nu, o, un, ri, rp,
                              delimiterHolder, removeEmptyField,
                              removeEmptySubField, defaultRecord,
                              sorted, floatingRecord,tot,validateWithoutRecordIdentifier);

           }
           // Leftover entries are written only when a default record exists; otherwise they are
           // dropped without an error.
           if (defaultRecord != null) {
              DupHash.DupIterator it = hash.iterator();
              while (it.hasNext()) {
                 Object o = it.next();
                 // The name NO_ID_KEY keeps the record identifier from being added to these
                 // records in changeToString.
                 changeToString( sink, encoding, null, defaultRecord, o,
                                 DocumentDefinition.NO_ID_KEY, ri, rp, delimiterHolder,
                                 removeEmptyField,removeEmptySubField,
                                 defaultRecord, sorted,floatingRecord,tot,validateWithoutRecordIdentifier);
              }
           }
        } else {
           // In unsorted mode vin's keys are visited in their own order, and each key is tested
           // against the container's alternate names.
           interfaces.NodeUsageIterator nci = nuc.getAlternateNameIterator();
           while (cur.next())
           {
               interfaces.NodeUsageContainer children = null;
               String keyName = cur.getKey();
               Object o = cur.getValue();
               nu = null;
               // Once isAllowed accepts the key, the node usage and child container are read from
               // that same iterator.
               if (nci.isAllowed(keyName)) {
                   nu = nci.getNodeUsage();
                   nu.setEncoding(encoding);
                   children = nci.getChildContainer();

               }
               if (nu == null) {
                   // With no default record, a key that matches no declared alternate name is
                   // skipped.
                   if (defaultRecord == null) continue;
                   nu = defaultRecord;
                   keyName = DocumentDefinition.NO_ID_KEY;
               }
               // The declared name, not the key in vin, is what is passed on; for the default
               // record this replaces NO_ID_KEY with the default record's own name, so the
               // ID is added to it unless the checks below suppress it.
               keyName = nu.getName();
               changeToString( sink, encoding, children, nu, o, keyName, ri, rp,
                               delimiterHolder, removeEmptyField,
                               removeEmptySubField, defaultRecord,
                               sorted, floatingRecord,tot,validateWithoutRecordIdentifier);
           }

        }
    } finally
    {
        // Runs even when changeToString throws, so the cursor on vin is always released.
        cur.destroy();
    }
 }

    /**
     * Converts one IData or IData[] to the equivalent string representation
     * using the vector of MarkedNode.
     * @param sink The sink to be used to store the data in
     * @param encoding The encoding to use to convert the Strings to bytes.
     * @param vin to be converted to a 'string' format.
     * @param nuc a map of keys in vin to the composer.
     * @param ri The record identifier
     * @param rp The parser to use.
     * @param delimiterHolder The delimiters
     * @param removeEmptyField If true, then empty field is removed.
     * @param removeEmptySubField If true, then the empty sub field is removed.
     * @param defaultRecord  use this data to map alt names (in vin) to field declarations if
     * nu is null.
     * @param sorted If true, then the vin is ordered in the same order as the nuc
     * @param floatingRecord
     * @throws IOException If the data cannot be converted
     */
    public static void cvtToString( FFDataSink sink, String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord, boolean signalError) throws IOException
     {
       // The signalError overloads go to the second full version, which also sets validation on
       // each matched node usage.
       cvtToString(sink, encoding, vin, nuc, ri, rp, delimiterHolder, removeEmptyField,
                   removeEmptySubField, defaultRecord, sorted, floatingRecord, signalError, "false");
     }

    /**
     * Adds no totals and no start path, and otherwise passes the arguments through to the full
     * signalError version.
     */
    public static void cvtToString( FFDataSink sink, String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord, boolean signalError, String validateWithoutRecordIdentifier) throws IOException {
      // Nulls for Totalar and startAt, as in the overloads without signalError.
      cvtToString(sink, encoding, vin, nuc, ri, rp, delimiterHolder, removeEmptyField,
                  removeEmptySubField, defaultRecord, sorted, floatingRecord, null,
                  null, signalError, validateWithoutRecordIdentifier);
    }

    public static void cvtToString( FFDataSink sink, String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord,
                                    interfaces.Totalar tot,
                                    String startAt,
                                    boolean signalError) throws IOException {
      // Default "false" for validateWithoutRecordIdentifier, so the record identifier is added
      // unless the config property disables it.
      cvtToString(sink, encoding, vin, nuc, ri, rp, delimiterHolder,
                  removeEmptyField, removeEmptySubField, defaultRecord, sorted,
                  floatingRecord, tot, startAt, signalError, "false");
    }


    /**
     * Same flow as the full version without signalError, except that each node usage matched in
     * the unsorted branch gets setValidate(signalError).
     */
    public static void cvtToString( FFDataSink sink, String encoding,
                                    IData vin, interfaces.NodeUsageContainer nuc,
                                    interfaces.RecordIdentifier ri, interfaces.RecordParser rp,
                                    DelimiterHolder delimiterHolder,
                                    boolean removeEmptyField,
                                    boolean removeEmptySubField,
                                    NodeUsage defaultRecord,
                                    boolean sorted,
                                    NodeUsage floatingRecord,
                                    interfaces.Totalar tot,
                                    String startAt, boolean signalError,
                                    String validateWithoutRecordIdentifier) throws IOException
    {
        // Same start-path handling as in the other full version: a missing child along a matched
        // path raises IOException before anything is written.
        nuc = skipToNewStart(nuc,startAt);

        NodeUsage nu = null;
        String un = null;
        rp.setup(sink);
        IDataCursor cur = vin.getCursor();
        try
        {

        // The sorted branch never calls setValidate, so signalError has effect only when the data
        // is unsorted.
        if (sorted) {
           interfaces.NodeContainerIterator nci = nuc.getContainerIterator();
           // Leftovers in this DupHash are written under NO_ID_KEY below, which keeps the record
           // identifier off them.
           DupHash hash = new DupHash(vin);
           while (nci.next()) {
              nu = nci.getNodeUsage();
              nu.setEncoding(encoding);
              interfaces.NodeUsageContainer children = nci.getChildContainer();
              un = nu.getName();
              String alternateName = nu.getAlternateName();
              Object o = hash.getAndRemove(alternateName);
              changeToString( sink, encoding, children, nu, o, un, ri, rp,
                              delimiterHolder, removeEmptyField,
                              removeEmptySubField, defaultRecord,
                              sorted, floatingRecord,tot,validateWithoutRecordIdentifier);
           }
           // Without a default record, values under keys with no declared record are discarded.
           if (defaultRecord != null) {
              DupHash.DupIterator it = hash.iterator();
              while (it.hasNext()) {
                 Object o = it.next();
                 changeToString( sink, encoding, null, defaultRecord, o,
                                 DocumentDefinition.NO_ID_KEY, ri, rp, delimiterHolder,
                                 removeEmptyField,removeEmptySubField,
                                 defaultRecord, sorted,floatingRecord,tot, validateWithoutRecordIdentifier);
              }
           }
        } else {
           // Keys in vin are visited in vin's own order here, and each one is checked against the
           // container's alternate names.
           interfaces.NodeUsageIterator nci = nuc.getAlternateNameIterator();
           while (cur.next())
           {
               interfaces.NodeUsageContainer children = null;
               String keyName = cur.getKey();
               Object o = cur.getValue();
               nu = null;
               if (nci.isAllowed(keyName)) {
                   nu = nci.getNodeUsage();
                   nu.setEncoding(encoding);
                   // Only directly matched usages are flagged. The default record is not, and
                   // nested levels are not, because changeToString recurses through the overload
                   // without signalError.
                   nu.setValidate(signalError);
                   children = nci.getChildContainer();

               }
               if (nu == null) {
                   if (defaultRecord == null) continue;
                   nu = defaultRecord;
                   keyName = DocumentDefinition.NO_ID_KEY;
               }
               // As in the other version, the declared name replaces the vin key or NO_ID_KEY
               // before the record is written.
               keyName = nu.getName();
               changeToString( sink, encoding, children, nu, o, keyName, ri, rp,
                               delimiterHolder, removeEmptyField,
                               removeEmptySubField, defaultRecord,
                               sorted, floatingRecord,tot,validateWithoutRecordIdentifier);
           }

        }
    } finally
    {
        // Always releases the cursor on vin, including when an IOException escapes from
        // changeToString.
        cur.destroy();
    }
 }


    /**
     * Writes every record held in o using nu, then writes that record's undefined data, reserved
     * content, floating record and child records, in that order.
     */
    private static void changeToString( FFDataSink sink,
                                        String encoding,
                                        interfaces.NodeUsageContainer nc,
                                        NodeUsage nu, Object o,
                                        String keyName, interfaces.RecordIdentifier ri,
                                        interfaces.RecordParser rp,
                                        DelimiterHolder delimiterHolder,
                                        boolean removeEmptyField,
                                        boolean removeEmptySubField,
                                        NodeUsage defaultRecord,
                                        boolean sorted,
                                        NodeUsage floatingRecord,
                                        interfaces.Totalar totalar,
                                        String validateWithoutRecordIdentifier) throws IOException {
           // normalize the value (IData, IData[] or Table) into an array of records
           IData[] single = new IData[1];
           // Read once for all elements; -1 means no record delimiter character is appended.
           int recordDelimiterChar = delimiterHolder.getRecordDelimiter();
           IData[] ida = null;
           Object[] values;
           // An IData[] is used as is, a single IData is wrapped in a one-element array, and a
           // Table gives its rows; any other value, including null, produces no output.
           if (o instanceof IData[]) {
               ida = (IData[])o;
               values = ida;
           } else if (o instanceof IData) {
               values = single;
               values[0] = o;
           } else if (o instanceof Table) {
               values = ((Table)o).getValues();
           } else return;


           NodeDefinition nd = null;

           try {
                 // Any exception from getRelatedNode is ignored and treated like a missing node,
                 // so this usage writes nothing.
                 nd = nu.getRelatedNode();
           } catch (Exception e) {}
           if (nd == null) return;

           Composer cp = null;
           // Null elements are skipped, so an IData[] of length 3 with one null entry writes two
           // records.
           for (int q=0;values != null && q<values.length;q++) {
                if (values[q] == null) continue;
                try {
                    // Totals are summed on the composer before the record ID is added to it.
                    cp = nu.compose(values[q],delimiterHolder.getFormatInfo(),sorted);
                    if (totalar != null) {
                       totalar.sumTotalsForCTS((IData)values[q],cp,nu);
                    }
                    // add the record id unless both checks request validation without it
                    if (ri != null && (!keyName.equals(DocumentDefinition.NO_ID_KEY))){
                       // The property is read again for every record. The ID is added only when
                       // both values equal "false", ignoring case, so "FALSE" still adds it and
                       // "true" in either one suppresses it.
                       String recordIdentifierCheck = Config.getProperty("recordIdentifierCheck","false");
                       if (validateWithoutRecordIdentifier.equalsIgnoreCase("false") && recordIdentifierCheck.equalsIgnoreCase("false")) {
                         ri.addIDToComposer(keyName,cp);
                       }
                    }
                } catch (Exception e) {
                    // Any failure in composing, summing or adding the ID becomes an IOException
                    // that keeps the original as its cause.
                    throw new IOException(e.getMessage(), e);
                }
                // Each record is bracketed by startRecord and endRecord, with the parser able to
                // replace the composer before it is written.
                rp.startRecord(sink);
                cp = rp.preProcessRecord(cp, delimiterHolder);
                cp.setRemoveEmptySubFields(removeEmptySubField);
                cp.compose(sink, delimiterHolder, removeEmptyField);
                // A carriage return goes before the record delimiter when CRLF is on, except for
                // the fixed-length parser.
                if (delimiterHolder.useCRLF() && (!(rp instanceof FixedLengthParser))) {
                   sink.append("\r");
                }
                if (recordDelimiterChar != -1) {
                   // The delimiter is stored as an int so that -1 can mean none; only then is it
                   // narrowed to a char.
                   sink.append((char)recordDelimiterChar);
                }
                rp.endRecord(sink);
                // Undefined content is written after endRecord, so it sits between this record and
                // the next. Bytes under unDefBytes take precedence, and unDefData is written only
                // when no bytes are present.
                byte[] undefBytes = (byte[])ValuesEmulator.get((IData)values[q],"unDefBytes");
                String udata;
                if (undefBytes != null) {
                   if (totalar != null) totalar.handleUndefData((IData)values[q]);
                   sink.writeUndefData(undefBytes);
                } else if ((udata = (String)ValuesEmulator.get((IData)values[q],"unDefData") ) != null)  {
                   if (totalar != null) totalar.handleUndefData((IData)values[q]);
                   sink.writeUndefData(udata);
                }
                // Content held under "_RID_" is decoded with the given encoding and copied to the
                // sink in 2048-character chunks, after the record itself.
                Reservation res = (Reservation)ValuesEmulator.get((IData)values[q],"_RID_");
                if (res != null) {
                  // The try-with-resources closes the reader, and with it the reservation's
                  // stream, after copying or on error.
                  try (Reader resStream = new InputStreamReader(res.getInputStream(), encoding)) {
                  final int BUF_SIZE = 2048;
                  char[] buf = new char[BUF_SIZE];
                  int read = resStream.read(buf);
                  // read returns -1 at end of stream, so the loop stops there and never writes an
                  // empty trailing chunk.
                  while (read >= 0) {
                    String s = new String(buf, 0, read);
                    sink.writeUndefData(s);
                    read = resStream.read(buf);
                  }
                  }
                }

                // A value held under the floating record's alternate name inside this record is
                // written right after it and before its children. Passing floatingRecord on again
                // lets floating values nested in it be written the same way.
                if (floatingRecord != null) {
                   IDataCursor cur = ((IData)values[q]).getCursor();
                   String floatName = floatingRecord.getAlternateName();
                   if (cur.first(floatName)) {
                      Object tmp = cur.getValue();
                      // The cursor is destroyed before recursing in both branches, so no cursor
                      // stays open during the nested write.
                      cur.destroy(); cur = null;
                      changeToString( sink, encoding, null,
                                      floatingRecord, tmp,
                                      floatName, ri, rp,
                                      delimiterHolder, removeEmptyField,
                                      removeEmptySubField, defaultRecord,
                                      sorted, floatingRecord,totalar,validateWithoutRecordIdentifier);
                   } else {
                     cur.destroy(); cur = null;
                   }

                }
                // Child records follow the record and its floating record, through a full
                // cvtToString with no start path.
                if (nc != null)
                    cvtToString(sink, encoding, (IData)values[q], nc, ri, rp,
                                delimiterHolder,removeEmptyField,
                                removeEmptySubField, defaultRecord, sorted,
                                floatingRecord,totalar,null,validateWithoutRecordIdentifier);

           }
    }


    // Removes trailing characters found in delimiters, unless escaped by the release character.
    public static String removeTrailingDelimiters(String s, char[] delimiters, char releaseChar)
    {
        int idx;
        String retval;
        // Each character of the delimiters array becomes a member of a set that indexOf can test.
        String delimiterChars = new String(delimiters);

        // Scans backward while the character is a delimiter. When releaseChar is ' ' there is no
        // escaping; otherwise a delimiter just after releaseChar stops the scan. With delimiters
        // "*" and release '?', "AB**" stops at idx 1, and "AB?*" stops at idx 3.
        for(idx=s.length()-1;idx >= 0 &&
            delimiterChars.indexOf(s.charAt(idx)) >= 0 &&
            ( (releaseChar != ' ' && (idx == 0 || s.charAt(idx - 1) != releaseChar)) ||
              ( releaseChar == ' ')  ) ; idx--);

        // Nothing was trimmed, so the same String instance is returned.
        if (idx == s.length() - 1)
            return s;

        // Every character was an unescaped delimiter, for example "**" gives "".
        if (idx < 0) {
            return "";
        }

        retval = s.substring(0,idx + 1);
        return retval;
    }

  /**
   * Takes the text before the first ','. If a '<' occurs at an index above 0, the text before it
   * replaces that result, since both are cut from the whole string. So "a,b<c" gives "a,b", and a
   * separator at index 0 is ignored, so ",x" stays ",x".
   */
  private static String getName(String s) {
     if (s == null) return null;
     int i = 0;
     String str = s;
     if ((i = s.indexOf(',')) > 0) {
        str = s.substring(0,i);
     }
     if ((i = s.indexOf('<')) > 0) {
        str = s.substring(0,i);
     }
     return str;
  }

  /**
   * Walks the path one segment at a time from nodeContainer. A segment that isAllowed rejects is
   * skipped and the walk stays at the same level. A matched segment without a child container
   * throws an IOException naming the path up to that segment, for example "A/B" when B has no
   * children.
   */
  public static interfaces.NodeUsageContainer skipToNewStart(interfaces.NodeUsageContainer nodeContainer, String startAt) throws IOException {
    if (startAt == null || startAt.trim().length() == 0)
      return nodeContainer;
    String[] path = parsePath(startAt);
    interfaces.NodeUsageContainer retval = nodeContainer;
    for (int i = 0; i < path.length; i++) {
      interfaces.NodeUsageIterator it = retval.getNodeUsageIterator();
      if (it.isAllowed(path[i])) {
      interfaces.NodeUsageContainer child = it.getChildContainer();
        if (child == null) {
          StringBuffer errPath = new StringBuffer();
          boolean started = false;
            for (int j = 0; j <= i; j++) {
            if (started) {
              errPath.append("/");
            } else {
              started = true;
            }
            errPath.append(path[j]);
          }
          throw new IOException("Could not find path: '" + errPath);
        }
        retval = child;
      }
    }
    return retval;
  }

  private static String[] parsePath(String startAt) {
    List l = new LinkedList();
    // StringTokenizer drops empty segments, so "/A//B/" yields the two segments "A" and "B", and
    // "/" alone yields none.
    StringTokenizer tokenizer = new StringTokenizer(startAt,"/");
    while (tokenizer.hasMoreElements()) {
      l.add(tokenizer.nextElement());
    }
    int size = l.size();
    String[] retval = new String[size];
    // The list holds each token as an Object, and toArray with a String array of exact size fills
    // and returns that array.
    l.toArray(retval);
    return retval;
  }



}
