package com.wm.ff.parse;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * A Class used for parsing the constraint (condition) elements of various
 * segments, fields and records.
 *
 */
public class ConditionParser {

   /**
    * Message keys share the "000002." prefix held in MSG_KEY; Util.getMessage turns each full key
    * into the text of the thrown SEFFormatException.
    */
   public static final String MSG_KEY = "000002.";
   public static final String MSG_INVALID_RULE =  "000002.000000";
   public static final String MSG_BAD_FORMAT = "000002.000001";


   /**
    * Parse the list of two digit X12 positions of a condition.
    */
   public static short[] parseX12Pos(Reader defSrc,
                                     CharArrayWriter writer)
                              throws IOException, SEFFormatException {

      // Holds only positions greater than zero; a "00" pair is read and consumed but neither kept
      // nor echoed to the writer.
      Vector shorts = new Vector();
      CharArrayWriter buf = new CharArrayWriter(2);
      CharArrayWriter tBuf = new CharArrayWriter();
      int c = -1;
      String s;

      boolean notDone = true;
      while(notDone) {
         // Marking before each read lets the first non-digit be pushed back so the caller's switch
         // sees it, for example the next condition letter or the ',' terminator.
         defSrc.mark(1);
         c = defSrc.read();

         if (c == -1) {
            notDone = false;
         }
         else if (Character.isDigit((char)c)) {
            // Positions are always exactly two digits, so "P0102" yields 1 and 2; a lone trailing
            // digit is rejected as an invalid rule.
            int c2 = defSrc.read();
            if (c2 == -1 || !Character.isDigit((char)c2) ) {
               throw new SEFFormatException(Util.getMessage(MSG_INVALID_RULE));
            }
            
            buf.reset();
            buf.write(c);
            buf.write(c2);
            s = buf.toString();
            Short num = Short.valueOf(s);
            if (num.shortValue() > 0) {
               shorts.addElement(num);
               tBuf.write(c);
               tBuf.write(c2);
            }
         }
         else {
            // Undo the read of the non-digit so it stays in the stream for extractConditions.
            defSrc.reset();
            notDone = false;
         }
      }

      int numShorts = shorts.size();
      short[] retval = null;
      if (numShorts > 0 ) {
         // Only the kept digit pairs are echoed, so the condition string never contains a dropped
         // "00" pair.
         writer.write(tBuf.toString());
         retval = new short[numShorts];
         for (int i=0; i < numShorts; i++) {
            // Positions are 1-based in the definition and stored 0-based, e.g. "03" becomes index
            // 2.
            retval[i] = (short) (((Short)shorts.elementAt(i)).shortValue() - 1);
            /*   make sure that the decrement doesn't fall below */
            /*   zero.  If so, then throw an exception, as this  */
            /*   can happen when the field position is not 1-N   */
            /*   (basically 0-(N-1).                             */
            if (retval[i] < 0) {
               throw new SEFFormatException(Util.getMessage(MSG_INVALID_RULE));
            }
         }
      }

      // Returns null, not an empty array, when no position was read, and the writer then gets
      // nothing.
      return(retval);

   }


   /**
    * Extract the conditions from the definition file source passed as a
    * Reader.  The condition ends with a ',' character or the end of the
    * input.
    */
    public static ConditionHolder extractConditions(Reader defSrc)
                               throws IOException, SEFFormatException {

      Condition[] retval = null;
      Vector conditions = new Vector();
      Condition tmp = null;
      CharArrayWriter fullBuff = new CharArrayWriter();

      boolean notDone = true;

      CharArrayWriter buf = new CharArrayWriter();
      while (notDone) {
         // The mark lets the default branch step back over an unexpected character before failing.
         defSrc.mark(1);
         int c = defSrc.read();
         switch (c) {
            case 'P':
               buf.write(c);
               tmp = new Condition.PairedCondition();
               // The letter is written to buf first so the stored condition string starts with it,
               // e.g. "P0102".
               tmp.setFields(ConditionParser.parseX12Pos(defSrc, buf));
               conditions.add(tmp);
               break;

            case 'R':
               buf.write(c);
               tmp = new Condition.RequiredCondition();
               tmp.setFields(ConditionParser.parseX12Pos(defSrc, buf));
               conditions.add(tmp);
               break;

            case 'E':
               buf.write(c);
               tmp = new Condition.ExclusionCondition();
               tmp.setFields(ConditionParser.parseX12Pos(defSrc, buf));
               conditions.add(tmp);
               break;

            case 'C':
               buf.write(c);
               tmp = new Condition.ConditionalCondition();
               tmp.setFields(ConditionParser.parseX12Pos(defSrc, buf));
               conditions.add(tmp);
               break;

            case 'L':
               buf.write(c);
               tmp = new Condition.ListCondition();
               tmp.setFields(ConditionParser.parseX12Pos(defSrc, buf));
               conditions.add(tmp);
               break;

            case 'D':
                buf.write(c);
               // 'D' starts an EDIFACT condition whose type digit and parenthesised list are
               // parsed by parseEDIFACT, which writes them into buf after the 'D'.
               tmp = ConditionParser.parseEDIFACT(defSrc, buf);
               conditions.add(tmp);
               break;

             // A ',' or end of input ends the whole list; the ',' is consumed and not pushed back.
             case ',':
            case -1:
               notDone = false;
               break;

            default:
               defSrc.reset();
               notDone = false;
               throw new SEFFormatException(Util.getMessage(MSG_BAD_FORMAT));
         }

         // Each condition gets only its own text, while fullBuff collects all of them, e.g.
         // "P0102R0304".
         if (notDone) {
            String s = buf.toString();
            tmp.setConditionString(s);
            fullBuff.write(s);
            buf.reset();
         }

      }
      
      int size = conditions.size();
      // With no conditions the holder gets a null array, never an empty one, along with an empty
      // full string.
      if (retval == null && size > 0) {
         retval = new Condition[size];
         conditions.copyInto(retval);
      }
      
      String full = fullBuff.toString();
      return new ConditionHolder(retval, full);
    }
      
   
    /**
     * Parse the List of positions for a UN/EDIFACT record or field constraint.
     * This does not parse any indication of how a constraint applies, only the
     * list of segement/field positions.
     */
   public static short[] parseUNPos(Reader defSrc, CharArrayWriter writer)
                          throws IOException, SEFFormatException {

      short[] retval = null;
      Vector shorts = new Vector();
      boolean notDone = true;
      // Digits accumulate here until ',' or ')' closes a position.
      CharArrayWriter buf = new CharArrayWriter(3);
      int c = -1;
      String tmp = null;

      while (notDone) {
         c = defSrc.read();
         // Every character read, including '(' and delimiters, is echoed to the writer so the
         // stored condition string matches the input.
         writer.write(c);
         switch (c) {
            case '(':
               break;

            case ')':
               tmp = buf.toString();
               // parseUNNum is given buf's text as is.
               shorts.addElement(parseUNNum(tmp));
               buf.reset();
               notDone = false;
               break;

            case ',':
               tmp = buf.toString();
               shorts.addElement(parseUNNum(tmp));
               buf.reset();
               break;

            // Only digits are kept; whitespace is dropped, and any other character, including end
            // of input cast to a char, is a format error.
            default:
               if (Character.isDigit((char)c)) {
                  buf.write(c);
               }
               else if (Character.isWhitespace((char)c)) {
                  // whitespace between positions is skipped
               }
               else {
                  throw new SEFFormatException(Util.getMessage(MSG_BAD_FORMAT));
               }
               break;
         }
      }

      int numShorts = shorts.size();
      if ( numShorts > 0 ) {
         retval = new short[numShorts];
         for (int i=0; i < numShorts; i++) {
            // Same 1-based to 0-based shift as the X12 positions, so position 0 is rejected.
            retval[i] = (short) (((Short)shorts.elementAt(i)).shortValue() - 1);
            /*   make sure that the decrement doesn't fall below */
            /*   zero.  If so, then throw an exception, as this  */
            /*   can happen when the field position is not 1-N   */
            /*   (basically 0-(N-1).                             */
            if (retval[i] < 0) {
               throw new SEFFormatException(Util.getMessage(MSG_INVALID_RULE));
            }

         }
      }

      return(retval);

   }


   /**
    * Parse the UN condition of a field or a segment.  It is in the form of
    * Dx(fps, fps, ...)  Where x is one of the UN/EDIFACT condition
    * indicators, as follows
    *   1   -  One and only one
    *   2   -  Paired
    *   3   -  Required
    *   4   -  Exclusion
    *   5   -  Conditional
    *   6   -  List Condition
    *   7   -  If first, then, none
    * And then the list of segments/fields that this condition applies to is
    * parsed by the UN position parser.
    */
   public static Condition parseEDIFACT(Reader defSrc, CharArrayWriter writer)
                             throws IOException, SEFFormatException {

      // The loop ends only after a type digit from 1 to 7 and its position list are read; any
      // character other than 'D' or such a digit fails.
      int c = 'D';
      boolean notDone = true;
      Condition retval = null;

      while (notDone) {
         c = defSrc.read();
         boolean added = false;
         writer.write(c);
         switch (c) {
            // A repeated 'D' is accepted and skipped, and still echoed.
            case 'D':
               break;

            case '1':
                retval = new Condition.OneAndOnlyOneCondition();
                added = true;
                break;

            case '2':
                retval = new Condition.PairedCondition();
                added = true;
                break;

            case '3':
                retval = new Condition.RequiredCondition();
                added = true;
                break;

            case '4':
                retval = new Condition.ExclusionCondition();
                added = true;
                break;

            case '5':
                retval = new Condition.ConditionalCondition();
                added = true;
                break;

            case '6':
                retval = new Condition.ListCondition();
                added = true;
                break;

            case '7':
                retval = new Condition.IfFirstThenNoneCondition();
                added = true;
                break;

            default:
               throw new SEFFormatException(Util.getMessage(MSG_BAD_FORMAT));

         }

         if (added) {
            // The type digit has been consumed, so the position parser starts at the '('.
            retval.setFields(parseUNPos(defSrc, writer));
            notDone = false;
         }
      }
      
      return(retval);
     
   }
   
   
   /**
    * Parse a UN Number.  The method assumes that the last character of the
    * input String is not a number and strips it off, since it is a delimiter.
    * the only requirement is that the String be at least 1 character long
    * for this to work;
    */
   public static Short parseUNNum(String num) throws SEFFormatException {

      // The last digit of a position such as "010" is dropped, giving element 1; an empty or
      // one-character string leaves "", which fails as a bad format.
      String toParse = num.substring(0, Math.max(num.length()-1, 0));
      try {
         Short retval = Short.valueOf(toParse);
         return retval;
      }
      catch (NumberFormatException nfe) {
         throw new SEFFormatException(Util.getMessage(MSG_BAD_FORMAT));
      }
   }


}
