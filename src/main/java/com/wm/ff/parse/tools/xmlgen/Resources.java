/*
 * A message bundle for the xmlgen tools. It maps numeric string keys to English templates with
 * {0}-style placeholders. The static getLocalizedMessage overloads pack their substitutions into
 * an array and format the template through LocalizedMessage. The locale comes from the current
 * invocation state when one exists, and otherwise from the JVM default. The fixed product group,
 * component and facility values are handed to the B2BListResourceBundle base class.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.app.b2b.server.InvokeState;
import com.wm.util.B2BListResourceBundle;
import com.wm.util.LocalizedMessage;

import java.util.Locale;

public class Resources extends B2BListResourceBundle {
    /**
     * Keys are the strings "1" to "30" and must stay unique. A new key needs a matching row in
     * CONTENTS, because getContents is the only message source this class supplies.
     */
    public static final String NO_CONDITION_STRING = "1";
    public static final String NULL_RECORD = "2";
    public static final String NULL_DEFINITION = "3";
    public static final String BAD_TYPE = "4";
    public static final String BAD_REC_IDENTIFIER = "5";
    public static final String NO_CHOICES = "6";
    public static final String NO_COMPOSITE_ELEMENTS = "7";
    public static final String DEF_AND_REF = "8";
    public static final String REC_ELEM_CANNOT_HAVE_BOTH_COMP_AND_FIELD = "9";
    public static final String FIELD_ONLY_ONE_VALIDATOR = "10";
    public static final String FIELD_ONLY_ONE_EXTRACTOR = "11";
    public static final String TOO_MANY_PARSERS = "12";
    public static final String TOO_MANY_IDENTIFIERS = "13";
    public static final String MUST_HAVE_IDENTIFIER = "14";
    public static final String MUST_HAVE_PARSER = "15";
    public static final String MUST_BE_INT_GT_ZERO = "16";
    public static final String MAX_OCCURS_BAD = "17";
    public static final String POS_KEY_BAD = "18";
    public static final String BAD_AREA_KEY = "19";
    public static final String MUST_BE_INT_GT_ONE = "20";
    public static final String DEF_OR_REF = "21";
    public static final String END_LT_START = "22";
    public static final String NO_RECORDS_DEFINIED = "23";
    
    public static final String COULD_NOT_FIND_DICTIONARY = "24";
    public static final String REFERENCE_NOT_FOUND = "25";
    public static final String RECORD_HAS_NO_FIELDS_DEFINED = "26";
    public static final String NO_RECORD_DELIMITER_DEFINED = "27";
    public static final String NO_FIELD_DELIMITER_DEFINED = "28";
    public static final String NO_COMPOSITE_DELIMITER_DEFINED = "29";
    public static final String NO_EXTRACTOR_DEFINED = "30";

    /**
     * Each row is a key and its template. Placeholders are filled by position from the
     * substitution array. For example, END_LT_START puts {0} as the start and {1} as the end, so
     * callers pass the start first. MAX_OCCURS_BAD called with "0" ends with "`0` is not a valid
     * value."
     */
    public static final Object[][] CONTENTS = {
        {NO_CONDITION_STRING, "No condition string definied for the conditional validator."},
        {NULL_RECORD, "No record defined"},
        {NULL_DEFINITION, "No definition"},
        {BAD_TYPE, "Internal Error: Unable to handle type: {0}."},
        {BAD_REC_IDENTIFIER, "Unable to handle recordIdentifier of type: {0}."},
        {NO_CHOICES, "Code list validatior contained no valid choices"},
        {NO_COMPOSITE_ELEMENTS, "Composite does not contain any subfields."},
        {DEF_AND_REF, "Cannot contain both a definition and a reference."},
        {REC_ELEM_CANNOT_HAVE_BOTH_COMP_AND_FIELD, "A <RecordElement> tag cannot have both a <CompositeUsage> and a <FieldUsage> tag"},
        {FIELD_ONLY_ONE_VALIDATOR, "A field can only have one validator"},
        {FIELD_ONLY_ONE_EXTRACTOR, "A field can only have one extractor"},
        {TOO_MANY_PARSERS, "Too many record parsers defined.  A <RecordParser> tag can only contain one record parser."},
        {TOO_MANY_IDENTIFIERS, "Too many record identifiers defined.  A <RecordIdentifier> tag can only contain one record identifier."},
        {MUST_HAVE_IDENTIFIER, "Flat file schema must have a record identifier defined."},
        {MUST_HAVE_PARSER, "Flat file schema must have a record parser defined."},
        {MUST_BE_INT_GT_ZERO, "Value {0} must be integer greater than or equal to zero."},
        {MAX_OCCURS_BAD, "<MaxOccur> value must be either \"Unlimited\" or a positive integer greater than zero.  `{0}` is not a valid value."},
        {POS_KEY_BAD, "<Position> value must be either \"NoPosition\" or an integer. `{0}` is not a valid value."},
        {BAD_AREA_KEY, "<Area> must be either \"NoArea\" or a positive integer greader than zero. `{0}` is not a valid value."},
        {MUST_BE_INT_GT_ONE, "Value {0} must be integer greater than or equal to one."},
        {DEF_OR_REF, "Either <{0}> or <{1}> is required."},
        {END_LT_START, "The end position ({1}) must be greater than the start position ({0})."},
        {NO_RECORDS_DEFINIED, "The flat file schema has no records defined."},
        {COULD_NOT_FIND_DICTIONARY, "This element contains a reference to the flat file dictionary {0}, which does not exist"},
        {REFERENCE_NOT_FOUND, "The {0} entry called {1} in flat file dictionary {2} in package {3} could not be found"},
        {RECORD_HAS_NO_FIELDS_DEFINED, "Record has no fields or composites defined"},
        {NO_RECORD_DELIMITER_DEFINED, "Must have a record delimiter defined when using delimited record parser"},
        {NO_FIELD_DELIMITER_DEFINED, "Must have a field delimiter defined when using Nth field extractors"},
        {NO_COMPOSITE_DELIMITER_DEFINED, "Must have a subfield delimiter defined when using composite extractors"},
        {NO_EXTRACTOR_DEFINED, "Element has no extractor defined"},
    };

    /**
     * These three methods return fixed identifiers for the B2BListResourceBundle base class.
     */
    public String getProdGroup() {
        return "FP";
    }

    public String getProdComponent() {
        return "P";
    }

    public int getFacility() {
        return 100;
    }

    /**
     * Returns the same static array on every call.
     */
    public Object[][] getContents() {
        return CONTENTS;
    }

    /**
     * Passes a single null substitution, so the array is {null}; templates without placeholders,
     * such as NULL_RECORD, do not use it.
     */
    public static final String getLocalizedMessage(String key) {
        return getLocalizedMessage(key, null);
    }

    /**
     * Each fixed-arity overload only builds the Object[] and delegates to the array form, so every
     * overload formats the same way.
     */
    public static final String getLocalizedMessage(String key, Object sub) {
        Object[] subs = { sub };

        return getLocalizedMessage(key, subs);
    }

    public static final String getLocalizedMessage(String key, Object sub1, Object sub2) {
        Object[] subs = { sub1, sub2 };

        return getLocalizedMessage(key, subs);
    }

    public static final String getLocalizedMessage(String key, Object sub1, Object sub2, Object sub3) {
        Object[] subs = { sub1, sub2, sub3 };

        return getLocalizedMessage(key, subs);
    }

    /**
     * The JVM default is replaced only when a current InvokeState exists. A RuntimeException from
     * that lookup is swallowed, so formatting still goes ahead with the default locale.
     */
    public static Locale getServerLocale() {
        Locale retval = Locale.getDefault();

        try {
            InvokeState iState = InvokeState.getCurrentState();

            if (iState != null) {
                retval = InvokeState.getCurrentLocale();
            }
        } catch (RuntimeException re) {
            // do nothing
        }

        return retval;
    }

    public static String getLocalizedMessage(String key, Object[] values) {
        // The bundle is named after this class and loaded through its class loader, and the locale
        // is resolved again on each call.
        return new LocalizedMessage(Resources.class.getName(), key, values, Resources.class.getClassLoader()).getLocalizedMessage(getServerLocale());
    }
}
