/*
 * Holds the node validators the flat-file parser runs on field values: each one's validate returns
 * null to accept a value or a ParseError to reject it, and setIData/getIData save and restore its
 * settings as IData under named keys. Length checks count characters or encoded bytes. Choice
 * checks test a value against a sorted set of codes and start:end ranges, either on the whole
 * value or on fixed-width slices taken one after another. The compound choice validator keeps its
 * list as text and rebuilds its sub-validators from that text after every merge, filter or
 * removal, so the text is the state that matters. Condition checks run parsed rules and fold all
 * failures into one error.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFFactory;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Home for validators to be used via the parser.
 */
public interface NodeValidatorImpl {

    /**
     * Accepts a String whose character count lies between _min and _max inclusive; a negative _max
     * means there is no upper limit. The no-argument constructor leaves both bounds at 0, so any
     * non-empty string is too long until setMax or setIData changes the maximum.
     */
    public static class LengthValidator implements interfaces.NodeValidator {

        /**
         * Keys for setIData and getIData; both bounds are stored as decimal strings.
         */
        public final static String MIN_KEY = "MinLength";
        public final static String MAX_KEY = "MaxLength";

        int _min;
        int _max;

        public LengthValidator() {
        }

        /**
         * A negative min throws. A max below min is handled three ways: 0 becomes -1 (unbounded),
         * a positive value throws, and a negative value is kept and also acts as unbounded. For
         * example, (3, 0) stores min 3 and max -1, (3, 2) throws, and (3, -5) keeps -5.
         */
        public LengthValidator(int min, int max) {
            if(min < 0) {
                throw new RuntimeException(Util.getMessage(MIN_NEGATIVE));
            }
            if(max < min) {
                if(max == 0) {
                    max = -1;
                } else if(max > 0) {
                    throw new RuntimeException(Util.getMessage(MAX_LESS_THAN_MIN));
                }
            }
            _min = min;
            _max = max;
        }

        /**
         * The setters skip the constructor's checks, so any pair of bounds can be set this way.
         */
        public void setMin(int min) {
            _min = min;
        }

        public void setMax(int max) {
            _max = max;
        }

        public int getMin() {
            return _min;
        }

        public int getMax() {
            return _max;
        }

        /**
         * Non-String elements are rejected with ERR_OTHER and their toString as bad data. Strings
         * are measured with String.length, which counts UTF-16 units. With min 2 and max 4, "a" is
         * too short, "abcde" is too long, and "abc" passes with a null result.
         */
        public ParseError validate(Object elem, ParseStatus status) {
            ParseError retval = null;
            // A null element is accepted when the min is 0.
            if(elem == null && _min > 0) {
                retval = new ParseError(ParseError.ERR_ELEMENT_TOO_SHORT);
            } else if(elem == null) {
                // nothing to measure
            } else if(elem instanceof String) {
                int len = ((String) elem).length();
                if(len < _min) {
                    retval = new ParseError(ParseError.ERR_ELEMENT_TOO_SHORT);
                    retval.setBadData((String) elem);
                } else if(_max >= 0 && len > _max) {
                    retval = new ParseError(ParseError.ERR_ELEMENT_TOO_LONG);
                    retval.setBadData((String) elem);
                }
            } else {
                retval = new ParseError(ParseError.ERR_OTHER);
                retval.setBadData(elem.toString());
            }
            return retval;
        }

        /**
         * A key that is missing leaves its bound unchanged. Each value must be a String holding a
         * decimal integer; otherwise the cast or Integer.parseInt throws. The cursor is destroyed
         * in finally even when parsing fails.
         */
        public void setIData(IData data) {
            if(data != null) {
                IDataCursor cur = data.getCursor();
                try {
                    if(cur.first(MIN_KEY)) {
                        _min = Integer.parseInt((String) cur.getValue());
                    }
                    if(cur.first(MAX_KEY)) {
                        _max = Integer.parseInt((String) cur.getValue());
                    }
                } finally {
                    cur.destroy();
                }
            }
        }

        /**
         * Both bounds are always written, so passing the result to setIData restores the same min
         * and max.
         */
        public IData getIData() {
            IData retval = IDataFactory.create();
            IDataCursor cur = retval.getCursor();
            try {
                cur.insertAfter(MIN_KEY, String.valueOf(_min));
                cur.insertAfter(MAX_KEY, String.valueOf(_max));
            } finally {
                cur.destroy();
            }
            return retval;
        }

        /**
         * The text comes from Util using the LENGTH_TO_STRING key, with min and max as the two
         * arguments.
         */
        public String toString() {
            return Util.getBasicMessage(LENGTH_TO_STRING, new Object[] {
                    Integer.valueOf(_min), Integer.valueOf(_max)
            });
        }
    }

    /**
     * Validator that enforces length constraints based on the byte length of a
     * String in a given encoding.
     */
    public static class ByteLengthValidator extends LengthValidator {

        public ByteLengthValidator() {
        }

        public ByteLengthValidator(int min, int max) {
            super(min, max);
        }

        /**
         * Uses the same rules as LengthValidator.validate, but the measure is the byte count of
         * the string encoded with status.getEncoding() through FFFactory, so status must be
         * non-null for String input. In UTF-8, "é" is one character but two bytes, so with max 1
         * it is rejected as too long.
         */
        public ParseError validate(Object elem, ParseStatus status) {
            ParseError retval = null;
            try {
                if(elem == null && _min > 0) {
                    retval = new ParseError(ParseError.ERR_ELEMENT_TOO_SHORT);
                } else if(elem == null) {
                    // nothing to measure
                } else if(elem instanceof String) {
                    byte[] bytes = FFFactory.encode((String) elem,
                            status.getEncoding());
                    // The byte length, not the character length, is compared with both bounds.
                    int len = bytes.length;
                    if(len < _min) {
                        retval = new ParseError(ParseError.ERR_ELEMENT_TOO_SHORT);
                        retval.setBadData((String) elem);
                    } else if(_max >= 0 && len > _max) {
                        retval = new ParseError(ParseError.ERR_ELEMENT_TOO_LONG);
                        retval.setBadData((String) elem);
                    }
                } else {
                    retval = new ParseError(ParseError.ERR_OTHER);
                    retval.setBadData(elem.toString());
                }
            } catch(UnsupportedEncodingException e) {
                // an unsupported encoding is not reported as a parse error
            }
            return retval;
        }

        /**
         * The BYTE_LENGTH_TO_STRING key keeps this text apart from plain length validators.
         */
        public String toString() {
            return Util.getBasicMessage(BYTE_LENGTH_TO_STRING, new Object[] {
                    Integer.valueOf(_min), Integer.valueOf(_max)
            });
        }
    }

    /**
     * Checks one fixed-width slice of a String, starting at _offset and _length characters wide,
     * against a ChoiceValidator. The width comes from the choices themselves, so every value and
     * range in the list must have the same length.
     */
    public static class PartitionValidator implements interfaces.NodeValidator {

        /**
         * Keys for setIData and getIData; the choices are stored as the ChoiceValidator object
         * itself.
         */
        public final static String OFFSET_KEY = "Offset";
        public final static String LENGTH_KEY = "Length";
        public final static String CHOICES_KEY = "Choices";

        /**
         * Start of the slice within the whole value, counted in characters from 0.
         */
        int _offset;
        /**
         * Width of the slice, taken from the first value or range in the choice list.
         */
        int _length;
        ChoiceValidator _choices;

        public PartitionValidator() {
        }

        /**
         * Passes straight to ChoiceValidator.filter, so both validators need a non-null _choices.
         */
        public String filter(PartitionValidator validator) {
            return _choices.filter(validator._choices);
        }

        /**
         * The first value or range fixes _length, and any later entry of another width throws. For
         * example, "AB,CD,01:99" gives width 2; "AB,1:99" throws because a range's width is the
         * length of its start, here 1. An empty list leaves _length at 0.
         */
        public PartitionValidator(String choiceList, int offset)
                throws Exception {
            _offset = offset;
            _choices = new ChoiceValidator(choiceList);
            String[] validValues = _choices.getValidValues();
            _length = 0;
            boolean started = false;
            // getValidValues is non-null after the ChoiceValidator constructor, so this loop runs
            // even when the array is empty.
            if(validValues != null) { // verify that they all have the same
                                      // length; set it
                for(int i = 0; i < validValues.length; i++) {
                    if(!started) {
                        started = true;
                        _length = validValues[i].length();
                    } else if(_length != validValues[i].length()) {
                        throw new Exception(Util.getMessage(MSG_LENGTH_BAD,
                                choiceList));
                    }
                }
            }
            // Ranges are checked after values, so a list of only ranges takes its width from the
            // first range.
            Range[] ranges = _choices.getRanges();
            if(ranges != null) {
                for(int i = 0; i < ranges.length; i++) {
                    if(!started) {
                        started = true;
                        _length = ranges[i].getLength();
                    } else if(_length != ranges[i].getLength()) {
                        throw new Exception(Util.getMessage(MSG_LENGTH_BAD,
                                choiceList));
                    }
                }
            }
        }

        public int getLength() {
            return _length;
        }

        /**
         * If the string is long enough, only the slice is checked, but a failure reports the whole
         * string as bad data. A string too short for the full slice fails unless the choices allow
         * null and the string ends at or before _offset, meaning the slice is wholly absent. With
         * offset 2 and width 3, "ABCDE" checks "CDE"; "AB" passes when null is allowed; "ABC"
         * fails with ERR_INVALID_CODE.
         */
        public ParseError validate(Object elem, ParseStatus status) {
            ParseError retval = null;
            if(elem instanceof String) {
                String orig = (String) elem;
                if(orig.length() >= _length + _offset) {
                    String s = orig.substring(_offset, _length + _offset);
                    retval = _choices.validate(s, status);
                    if(retval != null) {
                        retval.setBadData(orig);
                    }
                } else if(!_choices.allowNull() || orig.length() > _offset) {
                    retval = new ParseError(ParseError.ERR_INVALID_CODE);
                    retval.setBadData((String) elem);
                }
            } else {
                retval = new ParseError(ParseError.ERR_OTHER);
            }
            return retval;
        }

        /**
         * Keys that are missing leave their fields unchanged. Offset and length are parsed from
         * strings, and the choices value is cast to ChoiceValidator, so any other type makes the
         * cast throw.
         */
        public void setIData(IData data) {
            if(data != null) {
                IDataCursor cur = data.getCursor();
                try {
                    if(cur.first(OFFSET_KEY)) {
                        _offset = Integer.parseInt((String) cur.getValue());
                    }
                    if(cur.first(LENGTH_KEY)) {
                        _length = Integer.parseInt((String) cur.getValue());
                    }
                    if(cur.first(CHOICES_KEY)) {
                        _choices = (ChoiceValidator) cur.getValue();
                    }
                } finally {
                    cur.destroy();
                }
            }
        }

        /**
         * The choices are omitted when null, so a restored copy keeps whatever _choices it had
         * before.
         */
        public IData getIData() {
            IData retval = IDataFactory.create();
            IDataCursor cur = retval.getCursor();
            cur.insertAfter(OFFSET_KEY, String.valueOf(_offset));
            cur.insertAfter(LENGTH_KEY, String.valueOf(_length));
            if(_choices != null) {
                cur.insertAfter(CHOICES_KEY, _choices);
            }
            cur.destroy();
            return retval;
        }

        /**
         * Adds the choice validator's own toString, which can run over more than one line.
         */
        public String toString() {
            return "PartitionValidator (off = " + _offset + ", len = "
                    + _length + "): " + _choices;
        }
    }

    /**
     * A link in a choice chain, to be used with EDIChoiceValidator. Do not use
     * directly or in conjuction with other node validators unless you know what
     * you're doing.
     */
    public static class ChoiceValidator implements interfaces.NodeValidator {

        /**
         * Keys for setIData and getIData; values are a String array and ranges are an array of
         * Range.
         */
        public final static String VALUES_KEY = "ValidValues";
        public final static String RANGE_KEY = "Ranges";

        /**
         * Sorted by the constructor; validate searches it with binarySearch and
         * EDIChoiceValidator.remove walks it in order.
         */
        String[] _validValues;
        Range[] _ranges;
        /**
         * When non-null, validate compares against trimmed copies of the values; it is not stored
         * by getIData.
         */
        String _uuid;
        /**
         * Set by the constructor when the list contains an empty entry: two commas in a row, or a
         * trailing comma.
         */
        boolean _allowNull = false;
        /**
         * Leaves both arrays null; validate reads _validValues.length, so the arrays must come
         * from setIData or the parsing constructor before validating.
         */
        public ChoiceValidator() {
        }

        /*
         * Sets the UUID. When a UUID is set, the valid values are trimmed of
         * leading and trailing spaces before validation.
         * 
         * @param uuid UUID to set
         */
        public void setUUid(String uuid) {
            _uuid = uuid;
        }

        // Returns the valid values of the given validator that are also
        // valid values of this one, as a comma-separated list
        public String filter(ChoiceValidator validator) {
            // Works by a nested scan over both value arrays, so output order follows the
            // argument's sorted values. Ranges are ignored because expand returns only plain
            // values. For example, this {A,B,C} filtered by {B,D} gives "B".
            String[] allChoices = expand();
            String[] filteredChoices = validator.expand();
            StringBuffer buf = new StringBuffer();
            boolean started = false;
            for(int i = 0; i < filteredChoices.length; i++) {
                String find = filteredChoices[i];
                for(int j = 0; j < allChoices.length; j++) {
                    if(find.equals(allChoices[j])) {
                        if(started) {
                            buf.append(",");
                        } else {
                            started = true;
                        }
                        buf.append(find);
                    }
                }
            }
            return buf.toString();
        }

        // This methods fetches all things that have been specified as valid
        // choices (no ranges!)
        public String[] expand() {
            // Returns the field array itself, so a caller who changes it changes this validator.
            String[] retval = _validValues;
            return retval;
        }

        // Constructor that also takes the UUID
        public ChoiceValidator(String choiceList, String uuid)
                throws Exception {
            // The list is parsed first by the one-argument constructor, and the UUID is set
            // afterwards.
            this(choiceList);
            _uuid = uuid;
        }

        // Normal CV constructor
        public ChoiceValidator(String choiceList) throws Exception {

            // Delimiters are returned as tokens so that empty entries can be seen. Tokens are not
            // trimmed, so spaces become part of a code.
            StringTokenizer toke = new StringTokenizer(choiceList, ",", true); // we
                                                                               // want
                                                                               // the
                                                                               // ","'s
                                                                               // themselves
                                                                               // to
                                                                               // be
                                                                               // returned
                                                                               // by
                                                                               // toke.nextToken()
            Vector tokens = new Vector();
            Vector ranges = new Vector();
            boolean lastWasDelim = false;
            // Traces: "A,,B" sets _allowNull at the second comma; "A," sets it after the loop;
            // ",A" does not, because the token after the comma clears lastWasDelim. Once
            // _allowNull is true, commas are no longer tracked.
            while(toke.hasMoreTokens()) {
                int index = -1;
                String token = toke.nextToken();
               
                // if we encounter a comma and there's still a need to set up
                // the allowNull variable
                if(",".equals(token)) {
                    if(!_allowNull) {
                        if(lastWasDelim) {
                            _allowNull = true;
                            lastWasDelim = false;
                        } else {
                            lastWasDelim = true;
                        }
                    }
                } else {
                    lastWasDelim = false;
                    // Only a colon after the first character makes a range, so ":5" is kept as a
                    // plain value. A token such as "A:" becomes Range("A", ""), which throws
                    // because the two ends differ in length.
                    if((index = token.indexOf(":")) > 0) { // found a ":", so
                                                           // the token is a
                                                           // range
                        Range r = new Range(token.substring(0, index),
                                token.substring(index + 1));
                        ranges.addElement(r);
                    } else {
                        tokens.addElement(token);
                    }
                }
                token = null;
            }
            // This handles a trailing comma, and a list that is just ",", when no empty entry was
            // seen inside the list.
            if(!_allowNull & lastWasDelim) {
                _allowNull = true;
            }
            toke = null;

            // Allocate space for the arrays
            _ranges = new Range[ranges.size()];
            ranges.copyInto(_ranges);

            // The values are sorted after this copy; validate's binary search and the merge walk
            // in EDIChoiceValidator.remove both depend on that order.
            _validValues = new String[tokens.size()];
            tokens.copyInto(_validValues);

            // For faster reading
            Arrays.sort(_validValues);

        }

        /**
         * First looks for the value in the plain values, then in each range; it fails with
         * ERR_INVALID_CODE only if neither matches. null and other non-String input fail with
         * ERR_OTHER. With the list "AB, CD", the stored values are " CD" and "AB"; "CD" matches
         * only when a UUID is set.
         */
        public ParseError validate(Object elem, ParseStatus status) {
            ParseError retval = null;
            if(elem instanceof String) {
                String value = (String) elem;
                String[] tempValidValues = new String[_validValues.length];
                tempValidValues = Arrays.copyOf(_validValues,
                        _validValues.length);
                // Trimming happens only on the copy, so the stored values and getIData keep their
                // spaces.
                if(_uuid != null) {
                    for(int i = 0; i < _validValues.length; i++) {
                        tempValidValues[i] = _validValues[i].trim();
                    }
                }
                // Trimming can change the order, for example " CD" sorts before "AB" but "CD"
                // after it, so the copy is sorted again before the binary search.
                Arrays.sort(tempValidValues);
                // After Arrays.copyOf the array is never null.
                if(tempValidValues == null
                        || Arrays.binarySearch(tempValidValues, value) < 0) {
                    // NOT in the set, so we have to see if it's in a range
                    // before 'finally' blowing up
                    boolean invalid = true;
                    // The first range that contains the value accepts it; the ranges are not
                    // sorted, so all of them may be checked.
                    if(_ranges != null) {
                        for(int i = 0; i < _ranges.length; i++) {
                            if(_ranges[i].inRange(value)) {
                                invalid = false;
                                break;
                            }
                        }
                    }
                    if(invalid) {
                        // NOT in _ranges either; blow up
                        retval = new ParseError(ParseError.ERR_INVALID_CODE);
                        retval.setBadData((String) elem);
                    }
                }
            } else {
                retval = new ParseError(ParseError.ERR_OTHER); // not a String
            }
            return retval;
        }

        // Whether the choice list allows a null value

        protected boolean allowNull() {
            // Read by PartitionValidator to accept a missing slice, and by
            // EDIChoiceValidator.clean and remove to keep the trailing-comma marker when they
            // rebuild a list.
            return _allowNull;
        }

        /**
         * Both getters return the internal arrays, not copies.
         */
        public Range[] getRanges() {
            return _ranges;
        }

        public String[] getValidValues() {
            return _validValues;
        }

        /**
         * When the values key is missing, an empty array is set so validate still works. Ranges
         * come back from their IDataCodable form through Util.convertArray; when that key is
         * missing, _ranges keeps its old value. _allowNull and _uuid are not part of the stored
         * form.
         */
        public void setIData(IData data) {
            if(data != null) {
                IDataCursor cur = data.getCursor();
                try {
                    if(cur.first(VALUES_KEY)) {
                        _validValues = (String[]) cur.getValue();
                    } else {
                        // getIData writes no values for a list of ranges only
                        _validValues = new String[0];
                    }
                    if(cur.first(RANGE_KEY)) {
                        IDataCodable[] tmp = (IDataCodable[]) cur.getValue();
                        _ranges = (Range[]) Util.convertArray(tmp, Range.class);
                    }
                } finally {
                    cur.destroy();
                }
            }
        }

        /**
         * Empty arrays are left out, which is why setIData puts back an empty values array.
         */
        public IData getIData() {
            IData retval = IDataFactory.create();
            IDataCursor cur = retval.getCursor();
            if(_validValues != null && _validValues.length > 0) {
                cur.insertAfter(VALUES_KEY, _validValues);
            }
            if(_ranges != null && _ranges.length > 0) {
                cur.insertAfter(RANGE_KEY, _ranges);
            }
            cur.destroy();
            return retval;
        }

        /**
         * Values are printed on the first line, and ranges, if any, on a second line after a tab.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("ChoiceValidator; nullAllowed = " + _allowNull
                    + ", choice set = {");
            boolean started = false;
            for(int i = 0; i < _validValues.length; i++) {
                if(started) {
                    sb.append(",");
                }
                started = true;
                sb.append(_validValues[i]);
            }
            sb.append("}");
            if(_ranges != null) {
                sb.append("\n");
                sb.append("\tRanges = ");
                started = false;
                for(int i = 0; i < _ranges.length; i++) {
                    if(started) {
                        sb.append(", ");
                    }
                    started = true;
                    sb.append(_ranges[i]);
                }
            }
            return sb.toString();
        }
    }

    /**
     * An inclusive start:end range. It is numeric when both ends parse as int; otherwise the ends
     * are compared as strings of equal length whose characters pair up by kind. It implements
     * IDataCodable so it can be stored inside a ChoiceValidator.
     */
    public static class Range implements IDataCodable {

        public final static String START_KEY = "RangeStart";
        public final static String END_KEY = "RangeEnd";

        /**
         * The original spellings, kept for output such as clean and getOverlap.
         */
        String _start;
        String _end;
        /**
         * Parsed ends, used only while _isInt is true.
         */
        int _startInt;
        int _endInt;
        boolean _isInt = false;

        public Range() {
        }

        // utilized by the "filter" method in EDIChoiceValidator
        public String getOverlap(Range range) throws Exception {
            String newStart = _start;
            String newEnd = _end;

            if(range._isInt && _isInt) { // ints
                if(range._startInt > _startInt) {
                    newStart = range._start;
                }
                if(range._endInt < _endInt) {
                    newEnd = range._end;
                }
            } else if(!(range._isInt || _isInt)) { // strings
                if((range._start.compareTo(_start)) > 0) {
                    newStart = range._start;
                }

                if(range._end.compareTo(_end) < 0) {
                    newEnd = range._end;
                }

            } else {
                // mixed numeric and alphanumeric ranges
                throw new Exception();
            }

            return newStart + ":" + newEnd;

        }

        // Checks to see if two ranges will overlap...almost like a complicated
        // "inRange" call...
        public boolean overlapsRange(Range range) {
            boolean retval = false;
            if(_isInt && range._isInt) {
                // Bounds are inclusive, as in inRange; a range that encloses this one overlaps it.
                if(range._startInt <= _endInt && range._endInt >= _startInt) {
                    retval = true;
                }
            } else if(_isInt || range._isInt) {
                // mixed numeric and alphanumeric ranges never overlap
            } else {
                // The third test covers a range that encloses this one, where neither of its ends
                // lies inside this range.
                if(inRange(range._start) || inRange(range._end) || range.inRange(_start)) {
                    retval = true;
                }
            }
            return retval;
        }

        /**
         * A null end throws. Numeric ranges skip the width, character and order checks, so "1:99"
         * is accepted. If only one end parses, the range is a string range: "0:Z" passes because a
         * digit and a letter may pair. "Aa:ZZ" throws, since 'a' and 'Z' differ in case, and
         * "AB:AA" throws on order.
         */
        public Range(String start, String end) throws Exception {
            if(start == null || end == null) {
                throw new Exception(Util.getMessage(MSG_RANGE_CANT_BE_NULL));
            }
            _start = start;
            _end = end;
            init();

            if(!_isInt) { // ranges can be either alphanum. or numeric; not
                          // mixed
                testMatch(_start, _end);

                if(start.compareTo(end) > 0) {
                    throw new Exception(Util.getMessage(MSG_ILLEGAL_RANGE));
                }
            }
        }

        // make sure that both ends have the same length and compatible
        // characters at each position
        protected static void testMatch(String start, String end)
                throws Exception {
            if(start.length() != end.length()) {
                throw new Exception(
                        Util.getMessage(MSG_RANGE_LENGTH_DONT_MATCH, new
                                Object[] {
                                        start, end
                                }));
            }
            int len = start.length();
            for(int i = 0; i < len; i++) {
                char startChar = start.charAt(i);
                char endChar = end.charAt(i);
                if(!charsMatch(startChar, endChar)) {
                    throw new Exception(Util.getMessage(MSG_ILLEGAL_RANGE));
                }
            }

        }

        // Returns the length of the range's start value
        public int getLength() {
            // For a numeric range this is the width of the start as written, so "1:99" reports 1;
            // PartitionValidator relies on it for slice widths.
            int retval = 0;
            if(_start != null) {
                retval = _start.length();
            }
            return retval;
        }

        // Checks to see if two characters are compatible range characters
        private static boolean charsMatch(char c1, char c2) {
            boolean retval = false;
            // check and make sure they're both lower-case OR both upper-case
            // OR both digits OR digit-letter OR letter-digit.
            // return false otherwise
            if(('a' <= c1 && 'z' >= c1 && 'a' <= c2 && 'z' >= c2)
                    || ('A' <= c1 && 'Z' >= c1 && 'A' <= c2 && 'Z' >= c2)
                    || ('0' <= c1 && '9' >= c1 && '0' <= c2 && '9' >= c2)
                    || ('0' <= c1 && '9' >= c1 && ('A' <= c2 && 'Z' >= c2
                            || 'a' <= c2 && 'z' >= c2))
                    || ('0' <= c2 && '9' >= c2 && ('A' <= c1 && 'Z' >= c1
                            || 'a' <= c1 && 'z' >= c1))) {
                retval = true;
            }
            return retval;
        }

        /**
         * _isInt becomes true only when both ends parse. If the end fails, _startInt may already
         * be set, but it is not used while _isInt is false.
         */
        private void init() {
            try {
                _startInt = Integer.parseInt(_start);
                _endInt = Integer.parseInt(_end);
                _isInt = true;
            } catch(NumberFormatException e) {
                // must be alphanumeric
            }
        }

        /**
         * Numeric ranges print their parsed values, so "007:010" prints as "7:10".
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Range: ");
            if(_isInt) {
                sb.append("" + _startInt + ":" + _endInt);
            } else {
                sb.append("" + _start + ":" + _end);
            }
            return sb.toString();
        }

        /**
         * Numeric ranges parse the input and ignore its width, so "5" and "005" are both inside
         * 1:99, and non-numeric input is outside. String ranges need the input's width to match
         * the start, each character to pair with the start's character by kind, and then string
         * order between the ends. For example, "B3" is inside "A0:C9" but "b3" is not.
         */
        public boolean inRange(String s) {
            boolean retval = false;
            if(_isInt) {
                try {
                    int comp = Integer.parseInt(s);
                    if(_startInt <= comp && comp <= _endInt) {
                        retval = true;
                    }
                } catch(NumberFormatException e) {
                    // bad input
                }
            } else {
                // A null input, or one of another width, leaves retval false.
                if(s != null && s.length() == _start.length()) {
                    int len = s.length();
                    retval = true;
                    for(int i = 0; i < len; i++) {
                        char c1 = s.charAt(i);
                        char c2 = _start.charAt(i);
                        if(!charsMatch(c1, c2)) {
                            retval = false;
                            break;
                        }
                    }
                    if(retval) {
                        if((s.compareTo(_start) >= 0)
                                && (s.compareTo(_end) <= 0)) {
                            retval = true;
                        } else {
                            retval = false;
                        }
                    }
                    return retval;
                } else {
                    // no match
                    return retval;
                }
            }
            return retval;
        }

        /**
         * Missing keys keep the old ends; init then works out the numeric form again from the
         * strings.
         */
        public void setIData(IData data) {
            if(data != null) {
                IDataCursor cur = data.getCursor();
                if(cur.first(START_KEY)) {
                    _start = (String) cur.getValue();
                }
                if(cur.first(END_KEY)) {
                    _end = (String) cur.getValue();
                }
                init();
            }
        }

        /**
         * Only the string ends are stored; setIData rebuilds the numeric form by calling init.
         */
        public IData getIData() {
            IData retval = IDataFactory.create();
            IDataCursor cur = retval.getCursor();
            if(_start != null) {
                cur.insertAfter(START_KEY, _start);
            }
            if(_end != null) {
                cur.insertAfter(END_KEY, _end);
            }
            cur.destroy();
            return retval;
        }
    }

    /**
     * Keeps a choice list as text and builds its sub-validators from it: a single ChoiceValidator
     * over the whole value, or, when the text has "|", one PartitionValidator per part at offsets
     * that follow each other. add, remove and filter all work by writing a new list string and
     * running init again.
     */
    public static class EDIChoiceValidator implements interfaces.NodeValidator {

        /**
         * setIData accepts stored sub-validators or a choice list, but getIData writes only the
         * list and the UUID.
         */
        public final static String SUB_VALID_KEY = "SubValidators";
        public final static String CHOICE_LIST_KEY = "ChoiceList";
        public final static String UUID = "UUID";

        /**
         * Built by init from _choiceList, and null whenever the list is null. validate runs them
         * in order.
         */
        protected interfaces.NodeValidator[] _subValidators;
        protected String _choiceList;
        /**
         * When set, it is passed to an unpartitioned ChoiceValidator so that validate compares
         * trimmed values.
         */
        protected String _uuid;

        public EDIChoiceValidator() {
        }

        // Constructor that also takes the UUID
        public EDIChoiceValidator(String choiceList, String uuid)
                throws Exception {
            // Both constructors parse at once, so a malformed list throws here.
            _choiceList = choiceList;
            _uuid = uuid;
            init();
        }

        // Normal constructor
        public EDIChoiceValidator(String choiceList) throws Exception {
            _choiceList = choiceList;
            init();
        }

        // Returns the valid choices of the EDIChoice Validator chain
        public String getChoiceList() {
            return _choiceList;
        }

        // Returns the UUID of the EDIChoiceList/ChoiceValidator chain
        public String getUuid() {
            return _uuid;
        }

        // Sets choice list of EDIChoiceList
        public void setChoiceList(String cl) throws Exception {
            // init clears the sub-validators before parsing, so if the new list fails to parse,
            // _choiceList holds the new text, _subValidators stays null, and isEmpty reports true.
            _choiceList = cl;
            init();
        }

        // Builds the sub-validators from the choice list; "|" separates
        // partitions
        protected void init() throws Exception {
            // For example, "AB,CD|1:9|X" gives partitions "AB,CD" at offset 0 (width 2), "1:9" at
            // 2 (width 1) and "X" at 3. The part after the last "|" is always added, so a trailing
            // "|" adds a partition of width 0 from an empty list.
            Vector holder = new Vector();
            _subValidators = null;
            if(_choiceList != null) {
                if(_choiceList.indexOf("|") >= 0) {
                    int index = -1;
                    int start = 0;
                    int offset = 0;
                    while((index = _choiceList.indexOf("|", start)) >= 0) {
                        PartitionValidator validator = new PartitionValidator(
                                _choiceList.substring(start, index), offset);
                        // Each partition starts where the ones before it end. With partitions of
                        // lengths 2, 3 and 1, the offsets come out as 0, 2 and 5.
                        offset += validator.getLength();
                        start = index + 1;
                        holder.addElement(validator);
                    }
                    PartitionValidator validator = new PartitionValidator(
                            _choiceList.substring(start), offset);
                    holder.addElement(validator);
                } else {
                    // With no "|", one ChoiceValidator checks the whole value, not a slice.
                    holder.addElement(new ChoiceValidator(_choiceList));
                }
                _subValidators = new interfaces.NodeValidator[holder.size()];
                holder.copyInto(_subValidators);
            }
        }

        /**
         * Stops at the first sub-validator that returns an error and returns that error; with no
         * sub-validators, every value passes. The UUID reaches only a direct ChoiceValidator,
         * because a PartitionValidator is not one, so partitioned lists never compare trimmed
         * values.
         */
        public ParseError validate(Object elem, ParseStatus status) {
            ParseError retval = null;
            if(_subValidators != null) {
                for(int i = 0; retval == null && i < _subValidators.length; i++) {
                    if(_subValidators[i] instanceof ChoiceValidator
                            && _uuid != null) {
                        ((ChoiceValidator) _subValidators[i]).setUUid(_uuid);
                    }
                    retval = _subValidators[i].validate(elem, status);
                }
            }
            return retval;
        }

        /**
         * When a choice list is present, init rebuilds the sub-validators from it and replaces any
         * read from SUB_VALID_KEY. An exception from init is caught and dropped, which leaves
         * _subValidators null. The UUID is read only along with a choice list.
         */
        public void setIData(IData data) {
            if(data != null) {
                IDataCursor cur = data.getCursor();
                try {
                    if(cur.first(SUB_VALID_KEY)) {
                        IDataCodable[] tmp = (IDataCodable[]) cur.getValue();
                        _subValidators = (interfaces.NodeValidator[]) Util.convertArray(tmp,
                                interfaces.NodeValidator.class);
                    }
                    if(cur.first(CHOICE_LIST_KEY)) {
                        _choiceList = (String) cur.getValue();
                        // optional UUID
                        if(cur.first(UUID)) {
                            _uuid = (String) cur.getValue();
                        }
                        try {
                            init();
                        } catch(Exception e) {

                        }
                    }
                } finally {
                    cur.destroy();
                }
            }
        }

        /**
         * Writes nothing when there are no sub-validators, so an empty validator stores as empty
         * IData.
         */
        public IData getIData() {
            IData retval = IDataFactory.create();
            IDataCursor cur = retval.getCursor();
            try {
                if(_subValidators != null && _subValidators.length != 0) {
                    cur.insertAfter(CHOICE_LIST_KEY, _choiceList);
                    // the UUID is stored only when set
                    if(_uuid != null) {
                        cur.insertAfter(UUID, _uuid);
                    }
                }
            } finally {
                cur.destroy();
            }
            return retval;
        }

        /**
         * Copies by wrapping this under the key "this", encoding that IData to a string with Util,
         * decoding the string, and reading the same key back.
         */
        public EDIChoiceValidator copy() {
            IData tmp = IDataFactory.create(new Object[][] {
                {
                        "this", this
                }
            });
            String s = Util.encodeIData(tmp);
            tmp = Util.decodeString(s);
            EDIChoiceValidator copy = (EDIChoiceValidator) ValuesEmulator.get(
                    tmp, "this");
            return copy;
        }

        public boolean hasRange() {
            return hasRange(this);
        }

        /**
         * Returns true as soon as any sub-validator's choice set has at least one range; a
         * partition's choices are reached through its _choices field.
         */
        public static boolean hasRange(EDIChoiceValidator v) {
            boolean retval = false;
            if(v._subValidators != null) {
                for(int i = 0; i < v._subValidators.length; i++) {
                    interfaces.NodeValidator sub = v._subValidators[i];
                    if(sub instanceof ChoiceValidator) {
                        if((((ChoiceValidator) sub)._ranges != null)
                                && (((ChoiceValidator) sub)._ranges.length > 0)) {
                            retval = true;
                            break;
                        }
                    } else if(sub instanceof PartitionValidator) {
                        PartitionValidator pv = (PartitionValidator) sub;
                        if((pv._choices != null)
                                && (pv._choices._ranges != null)
                                && (pv._choices._ranges.length > 0)) {
                            retval = true;
                            break;
                        }
                    }
                }
            }
            return retval;
        }

        /**
         * Merges toAdd's codes into this list and removes duplicates with clean. A toAdd with no
         * sub-validators changes nothing, and an empty this takes toAdd's list as is. For example,
         * "A,B|1" plus "C|2,3" becomes "A,B,C|1,2,3".
         */
        public void add(EDIChoiceValidator toAdd) throws Exception {
            if(toAdd._subValidators != null) {
                if(isEmpty()) {
                    _choiceList = toAdd._choiceList;
                    init();
                } else {
                    StringBuffer newChoices = new StringBuffer();
                    // A partitioned list is merged part by part, the n-th part of this with the
                    // n-th part of toAdd.
                    if(_choiceList.indexOf("|") >= 0) {
                        int index1 = -1;
                        int start1 = 0;
                        int index2 = -1;
                        int start2 = 0;
                        // Partitions are merged pairwise by position. When toAdd has fewer
                        // partitions, index2 and start2 stay at its list end, so the later
                        // partitions get nothing added.
                        while((index1 = _choiceList.indexOf("|", start1)) >= 0) {
                            String s1 = _choiceList.substring(start1, index1);
                            index2 = toAdd._choiceList.indexOf("|", start2);
                            if(index2 < 0) {
                                index2 = toAdd._choiceList.length();
                            }
                            String s2 = toAdd._choiceList.substring(start2,
                                    index2);
                            if(s2 != null && s2.length() > 0) {
                                s1 += ("," + s2);
                            }
                            newChoices.append(clean(s1));
                            newChoices.append("|");
                            start1 = index1 + 1;
                            // Math.min keeps start2 inside toAdd's list after its last "|", so the
                            // substring call cannot go past its end.
                            start2 = Math.min(index2 + 1, toAdd._choiceList.length());
                        }
                        // The last part of this takes all of toAdd's list that is left, "|"
                        // included.
                        String s1 = _choiceList.substring(start1);
                        String s2 = null;
                        if(start2 >= 0
                                && start2 < toAdd._choiceList.length()) {
                            s2 = toAdd._choiceList.substring(start2);
                        }
                        if(s2 != null && s2.length() > 0) {
                            s1 += ("," + s2);
                        }
                        s1 = clean(s1);
                        newChoices.append(s1);
                        _choiceList = newChoices.toString();
                        init();
                    } else {
                        // A list starting with "|" is appended as is,
                        // otherwise it is joined with a comma.
                        if(toAdd._choiceList.startsWith("|")) {
                            _choiceList += toAdd._choiceList;
                        } else {
                            // For example, "B,A" plus "C,A" gives "B,A,C,A", which clean turns
                            // into "A,B,C". A toAdd list such as "X|Y" joins its first part to
                            // this list and turns this into a partitioned list.
                            _choiceList += ("," + toAdd._choiceList);
                        }
                        String[] split = _choiceList.split("\\|");
                        StringBuilder s = new StringBuilder();
                        for(int i = 0; i < split.length; i++) {
                            s.append(clean(split[i]));
                            if(i + 1 != split.length) {
                                s.append("|");
                            }
                        }
                        // If every part is cleaned to nothing, the joined list is kept as it is.
                        if(s.length() != 0) {
                            _choiceList = s.toString();
                        }
                        init();
                    }
                }
            }
        }

        /**
         * Parses the text, removes duplicate values with a HashSet, sorts them, and writes them
         * back, then adds the null marker as a trailing comma and the ranges in their original
         * spellings. For example, "B,A,B,,1:5" becomes "A,B,,1:5", which parses back to the same
         * values, null flag and range. The null marker is written only when there is at least one
         * plain value.
         */
        protected String clean(String toClean) throws Exception {
            StringBuffer retval = new StringBuffer();
            ChoiceValidator v = new ChoiceValidator(toClean);
            String[] choices = v.getValidValues();
            boolean started = false;
            if(choices != null && choices.length > 0) {
                Set dupCheck = new HashSet();
                for(int i = 0; i < choices.length; i++) {
                    dupCheck.add(choices[i]);
                }
                int size = dupCheck.size();
                String[] newChoices = new String[size];
                dupCheck.toArray(newChoices);
                Arrays.sort(newChoices);
                for(int i = 0; i < newChoices.length; i++) {
                    if(newChoices[i].length() > 0) {
                        if(i != 0) {
                            retval.append(",");
                        }
                        started = true;
                        retval.append(newChoices[i]);
                    }
                }
                // The extra comma is placed before the range separator, which makes an empty
                // entry, so the null flag survives a new parse.
                if(v.allowNull()) {
                    started = true;
                    retval.append(",");
                }
            }
            Range[] ranges = v.getRanges();

            if(ranges != null) {
                for(int i = 0; i < ranges.length; i++) {
                    if(started) {
                        retval.append(",");
                    } else {
                        started = true;
                    }
                    retval.append(ranges[i]._start + ":" + ranges[i]._end);
                }

            }
            return retval.toString();
        }

        /**
         * Works only when both validators are single unpartitioned lists and toRemove has no
         * ranges. When this list has ranges, no code to remove may fall inside one. Then it merges
         * the two sorted value arrays and keeps the codes that do not match. A single
         * sub-validator built by init is a ChoiceValidator, since any "|" yields at least two
         * partitions.
         */
        public void remove(EDIChoiceValidator toRemove) throws Exception {
            if(toRemove._subValidators.length != 1) { // Should only be dealing
                                                      // with simple lists
                throw new Exception(Util.getMessage(ERR_REMOVE_CODES_WITH_PARTITION));
            } else if(_subValidators.length != 1) {
                throw new Exception(Util.getMessage(ERR_REMOVE_CODES_FROM_PARTITION));
            } else if((((ChoiceValidator) toRemove._subValidators[0])._ranges != null)
                    && (((ChoiceValidator) toRemove._subValidators[0])._ranges.length > 0)) {
                throw new Exception(Util.getMessage(ERR_REMOVE_CODES_WITH_RANGE));
            } else if((((ChoiceValidator) _subValidators[0])._ranges != null)
                    && (((ChoiceValidator) _subValidators[0])._ranges.length > 0)) {
                // that's okay...as long as the ranges don't clash
                ChoiceValidator validator = (ChoiceValidator) _subValidators[0];
                ChoiceValidator subValidator = (ChoiceValidator) toRemove._subValidators[0];
                String[] choices = subValidator.getValidValues();
                if(choices != null) {
                    Range[] ranges = validator.getRanges();
                    for(int i = 0; i < choices.length; i++) {
                        for(int j = 0; j < ranges.length; j++) {
                            if(ranges[j].inRange(choices[i])) {
                                throw new Exception(Util.getMessage(ERR_REMOVE_CODES_FROM_RANGE));
                            }

                        }
                    }
                }
            }

            // Assumes that both sides are sorted.
            int originalIndex = 0;
            // Both arrays are sorted by the ChoiceValidator constructor, so this holds for
            // validators built from a list.
            int removeIndex = 0;
            StringBuffer buf = new StringBuffer();
            boolean started = false;
            String[] originalValues = ((ChoiceValidator) _subValidators[0])._validValues;
            String[] valuesToRemove = ((ChoiceValidator) toRemove._subValidators[0])._validValues;
            // For example, "A,C,E" minus "C,D": A is kept, C matches and is dropped, D is passed
            // over without moving on from E, and E is kept, giving "A,E".
            while(originalIndex < originalValues.length) {
                if(removeIndex < valuesToRemove.length) {
                    if(originalValues[originalIndex].equals(valuesToRemove[removeIndex])) {
                        removeIndex++;
                    } else if(originalValues[originalIndex].compareTo(valuesToRemove[removeIndex]) > 0) {
                        // a code to remove that the list doesn't hold is passed over
                        removeIndex++;
                        continue;
                    } else {
                        if(started) {
                            buf.append(",");
                        } else {
                            started = true;
                        }
                        buf.append(originalValues[originalIndex]);
                    }
                } else {
                    if(started) {
                        buf.append(",");
                    } else {
                        started = true;
                    }
                    buf.append(originalValues[originalIndex]);
                }
                originalIndex++;
            }
            // The null marker (a trailing comma) and the ranges stay as they were.
            ChoiceValidator original = (ChoiceValidator) _subValidators[0];
            if(original.allowNull()) {
                buf.append(",");
                started = true;
            }
            // Ranges are written after the values and the null marker, the same order clean uses.
            Range[] ranges = original.getRanges();
            for(int i = 0; ranges != null && i < ranges.length; i++) {
                if(started) {
                    buf.append(",");
                }
                started = true;
                buf.append(ranges[i]._start + ":" + ranges[i]._end);
            }
            _choiceList = buf.toString();
            init();
        }

        /**
         * After this, isEmpty is true, so a following add copies the other list whole.
         */
        public void clearValidators() {
            _subValidators = null;
            _choiceList = null;
        }

        /**
         * A list of only whitespace counts as empty, even when sub-validators exist.
         */
        public boolean isEmpty() {
            boolean retval = false;
            if(_choiceList == null || _subValidators == null
                    || _choiceList.trim().length() == 0) {
                retval = true;
            }
            return retval;
        }

        public String toString() {
            return Util.getBasicMessage(CHOICE_TO_STRING,
                    new Object[] {
                        _choiceList
                    });
        }

        // Before jumping into the filterImpl method, the following code is
        // executed...
        public void filter(EDIChoiceValidator toFilter) throws Exception {
            // When neither side has ranges, the result is exactly toFilter's list: clearing makes
            // this empty, so add copies it. Otherwise filterImpl builds a new list part by part.
            boolean origHasRange = hasRange();
            boolean toAddHasRange = toFilter.hasRange();
            if(!(toAddHasRange || origHasRange)) {
                clearValidators();
                add(toFilter);
            } else {
                filterImpl(toFilter); // Otherwise, filter for real, which may
                                      // be ugly if there are multiple subvalids
            }
        }

        /**
         * This must have at least as many parts as toFilter; parts are paired by index, and any
         * extra parts of this are left out of the new list.
         */
        protected void filterImpl(EDIChoiceValidator toFilter) throws
                Exception {
            StringBuffer buf = new StringBuffer();
            int thisLen = _subValidators.length;
            int filterLen = toFilter._subValidators.length;
            if(thisLen < filterLen) {
                throw new Exception("filter len != this len ");
            }
            // walk through the ones present in the filter, insuring that all
            // exist in this.
            boolean started = false;
            // The new list keeps the same "|" separators, so init rebuilds the same number of
            // partitions as toFilter has.
            for(int i = 0; i < filterLen; i++) {
                if(started) {
                    buf.append("|");
                } else {
                    started = true;
                }
                doFilter(buf, _subValidators[i], toFilter._subValidators[i]);
            }
            _choiceList = buf.toString(); // we have all of the filtered choices
                                          // (both ranges and value sets) from
                                          // both constraints
            init();
        }

        /**
         * When the filter has ranges, this writes this side's values that fall inside any filter
         * range, then the overlap of each pair of ranges that overlap. The filter's own values are
         * always added after that. For example, orig "05,50,1:20" with filter "10:30,7" gives
         * "10:20,7".
         */
        protected void doFilter(StringBuffer buf, interfaces.NodeValidator orig,
                interfaces.NodeValidator filter) throws Exception {
            ChoiceValidator origChoice = getAsChoice(orig);
            ChoiceValidator filterChoice = getAsChoice(filter);
            Range[] origRanges = origChoice._ranges;
            Range[] ranges = filterChoice._ranges;
            boolean started = false;
            String merge = null;

            if(ranges != null) {
                if(origChoice._validValues != null) {
                    for(int i = 0; i < origChoice._validValues.length; i++) {
                        String thisVal = origChoice._validValues[i];
                        for(int j = 0; j < filterChoice._ranges.length; j++) {
                            if(ranges[j].inRange(thisVal)) {
                                if(started) {
                                    buf.append(",");
                                } else {
                                    started = true;
                                }
                                buf.append(thisVal);
                                // Breaking after the first matching range writes each value at
                                // most once.
                                break;
                            }
                        }
                    }
                }
                for(int j = 0; j < ranges.length; j++) {
                    if(origRanges != null) {
                        for(int k = 0; k < origRanges.length; k++) {
                            if(origRanges[k].overlapsRange(ranges[j])) {
                                merge = origRanges[k].getOverlap(ranges[j]);
                                if(started) {
                                    buf.append(",");
                                } else {
                                    started = true;
                                }
                                buf.append(merge);
                            }
                        }
                    }
                }
            }
            if(filterChoice._validValues != null) {
                for(int i = 0; i < filterChoice._validValues.length; i++) {
                    if(started) {
                        buf.append(",");
                    } else {
                        started = true;
                    }
                    buf.append(filterChoice._validValues[i]);
                }
            }
        }

        /**
         * Gives back the choice set of a partition or of a plain choice validator, and null for a
         * null input.
         */
        protected ChoiceValidator getAsChoice(interfaces.NodeValidator val) {
            ChoiceValidator retval = null;
            if(val != null) {
                if(val instanceof PartitionValidator) {
                    retval = ((PartitionValidator) val)._choices;
                } else if(val instanceof ChoiceValidator) {
                    retval = (ChoiceValidator) val;
                } else {
                    throw new RuntimeException(
                            "Assertion Failed - filter found class type other than choice or partition");
                }
            }

            return retval;
        }
    }

    /**
     * Validator that checks a set of conditions.
     */
    public static class ConditionalValidator implements interfaces.NodeValidator {

        /**
         * Keys for setIData and getIData; the string form is preferred when both are present.
         */
        public final static String CONDITION_KEY = "Conditions";
        public final static String STRING_KEY = "ConditionString";

        /**
         * Conditions parsed from _conditionString, which holds the parser's display string.
         */
        Condition[] _conditions;
        String _conditionString;

        public ConditionalValidator() {
        }

        /**
         * ConditionParser reads the definition from the Reader; its display string is kept so that
         * init can parse it again later.
         */
        public ConditionalValidator(Reader defSrc) throws IOException,
                SEFFormatException {
            ConditionHolder holder = ConditionParser.extractConditions(defSrc);
            _conditions = holder.getConditions();
            _conditionString = holder.getDisplayString();
        }

        /**
         * Parses _conditionString again and then replaces it with the holder's display string.
         */
        protected void init() throws IOException, SEFFormatException {
            StringReader reader = new StringReader(_conditionString);
            ConditionHolder holder = ConditionParser.extractConditions(reader);
            _conditions = holder.getConditions();
            _conditionString = holder.getDisplayString();
        }

        public String getConditionString() {
            return _conditionString;
        }

        /**
         * If parsing throws, the new string is already stored while _conditions keeps its old
         * value.
         */
        public void setConditionString(String conditionString)
                throws SEFFormatException, IOException {
            _conditionString = conditionString;
            init();
        }

        /**
         * Runs every condition without stopping early, and lists the index of each one that fails;
         * for example, failures at 0 and 2 give "0, 2". Each condition's own error is attached
         * only when status.detailSyntaxErrors() is true. With no conditions, the result is null,
         * and status is not read.
         */
        public ParseError validate(Object elem, ParseStatus status) {
            ParseError retval = null;
            if(_conditions != null) {
                StringBuffer buf = new StringBuffer();
                boolean errs = false;
                boolean detailed = status.detailSyntaxErrors();
                LinkedList errList = null;
                if(detailed) {
                    errList = new LinkedList();
                }
                for(int i = 0; i < _conditions.length; i++) {
                    ParseError error = _conditions[i].validateInput(elem,
                            status);
                    if(error != null) {
                        if(!errs) {
                            errs = true;
                        } else {
                            buf.append(", ");
                        }
                        buf.append(String.valueOf(i));
                        if(detailed) {
                            errList.add(error);
                        }
                    }
                }
                if(errs) {
                    retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED,
                            buf.toString());
                    if(detailed) {
                        Iterator i = errList.iterator();
                        while(i.hasNext()) {
                            retval.addErrorDetail((ParseError) i.next());
                        }
                    }
                }
            }
            return retval;
        }

        /**
         * The string is preferred: when present, the conditions are parsed from it, and the stored
         * array is not read. A parse failure is printed and leaves the old _conditions.
         */
        public void setIData(IData data) {
            if(data != null) {
                IDataCursor cur = data.getCursor();
                try {
                    if(cur.first(STRING_KEY)) {
                        _conditionString = (String) cur.getValue();
                        try {
                            init();
                        } catch(IOException io) {
                            io.printStackTrace();
                        } catch(SEFFormatException sef) {
                            sef.printStackTrace();
                        }
                    } else if(cur.first(CONDITION_KEY)) {
                        IDataCodable[] tmp = (IDataCodable[]) cur.getValue();
                        _conditions = (Condition[]) Util.convertArray(tmp,
                                Condition.class);
                    }
                } finally {
                    cur.destroy();
                }
            }
        }

        /**
         * Only one form is written, the string when present and the array otherwise, and setIData
         * reads them in the same order.
         */
        public IData getIData() {
            IData retval = IDataFactory.create();
            IDataCursor cur = retval.getCursor();
            try {
                if(_conditionString != null) {
                    cur.insertAfter(STRING_KEY, _conditionString);
                } else if(_conditions != null && _conditions.length > 0) {
                    cur.insertAfter(CONDITION_KEY, _conditions);
                }
            } finally {
                cur.destroy();
            }
            return retval;
        }

        /**
         * Shows the condition string and the number of parsed conditions.
         */
        public String toString() {
            int len = 0;
            if(_conditions != null) {
                len = _conditions.length;
            }
            return Util.getBasicMessage(COND_TO_STRING, new Object[] {
                    _conditionString, Integer.valueOf(len)
            });
        }
    }

    /**
     * Message keys passed to Util.getMessage and Util.getBasicMessage; the text shown comes from
     * there.
     */
    public static final String MSG_LENGTH_BAD = "000010.000001";
    public static final String MSG_RANGE_CANT_BE_NULL = "000010.000002";
    public static final String MSG_RANGE_LENGTH_DONT_MATCH = "000010.000003";

    public static final String COND_TO_STRING = "000010.000004";
    public static final String LENGTH_TO_STRING = "000010.000005";
    public static final String CHOICE_TO_STRING = "000010.000006";
    public static final String MIN_NEGATIVE = "000010.000007";
    public static final String MAX_LESS_THAN_MIN = "000010.000008";
    public static final String MSG_ILLEGAL_RANGE = "000010.000009";

    public static final String ERR_CANNOT_ADD = "000010.000010";
    public static final String ERR_REMOVE_CODES_WITH_PARTITION = "000010.000011";
    public static final String ERR_REMOVE_CODES_FROM_PARTITION = "000010.000012";
    public static final String ERR_REMOVE_CODES_WITH_RANGE = "000010.000013";
    public static final String ERR_REMOVE_CODES_FROM_RANGE = "000010.000014";
    public static final String ERR_FILTER_BOTH_RANGES = "000010.000015";
    public static final String BYTE_LENGTH_TO_STRING = "000010.000016";
}
