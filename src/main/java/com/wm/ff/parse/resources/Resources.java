/*
 * Supplies English message patterns for a flat-file and SEF parsing library as a
 * ListResourceBundle, looked up by string keys. getContents builds one shared key-to-message table
 * on first use through buildContents and returns it on every later call, so every instance of the
 * bundle reads the same array. Most keys are a six-digit group, a dot and a six-digit item, and
 * each group collects related messages, such as 000014 for variable-length records. A few keys,
 * such as 2.1 and 2.32 to 2.39, use a shorter form. Three public constants name keys so callers
 * need not spell them out.
 */
package com.wm.ff.parse.resources;

import java.util.ListResourceBundle;

/**
 * Defines the locale-specific values
 *
 */
public class Resources
    extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this when it first needs a lookup and copies the pairs into its own
     * map. The method must therefore never return null, and each row must hold a non-null key and
     * a non-null value. The array returned is the shared static one itself, not a copy.
     */
    @Override
    public Object[][] getContents()
    {
        // This check runs without a lock, so every call after the first skips buildContents and
        // its monitor entirely. Without it, each call would enter the synchronized method.
        // buildContents repeats the check once it holds the lock.
        if ( contents == null )
            buildContents();

        // The field is non-null here whenever buildContents ran, because that method assigns the
        // whole table whenever it finds the field still null.
        return contents;
    }

    /**
     * The field is static and package-private, so one table serves every Resources instance, and
     * any class in this package can read it. It stays null until the first getContents call, and
     * every key and pattern in it is a String. Row order carries no meaning because lookups go by
     * key, which lets 000008.000007 sit before 000008.000006. The 65535 in 000014.000005 is the
     * largest value an unsigned two-byte length can hold: 2 to the 16th, minus 1.
     */
    static Object[][] contents = null;

    /**
     * Synchronized on this instance while the array lives in a static field, so two bundle
     * instances built at once can each run the null check under different locks. Because
     * contents is assigned in one step, a thread that reads it either sees null and builds, or
     * sees a complete array.
     */
    private synchronized void buildContents()
    {
        // A second thread that called buildContents on the same instance and waited for the lock
        // finds the table already built here, and it leaves the table as it is instead of
        // assigning a fresh array.
        if ( contents == null )
        {
            // Each row is a two-element pair, the key first and the pattern second. Placeholders
            // {0}, {1} and {2} follow the java.text.MessageFormat form, so giving 000003.000001
            // the argument 512 yields Maximum Record size (512) exceeded. In that syntax a plain
            // apostrophe opens literal text and could hide the placeholders after it; a backquote,
            // as in Can`t, has no such effect. Group 000011 messages that start with a tab print
            // indented. 000023.000000 ends with a double quote and 000023.000001 begins with one,
            // so text joined between them sits inside quotes.
            contents = new Object[][]
            {
        		{"000000.000000", "Could not find file: {0}"},
        		{"000000.000001", "SEF format error"},
        		{"2.1", "SEF format error"},
        		{"000000.000002", "Transaction set not defined: {0}"},
        		{"000000.000003", "Error parsing validator for element : {0}; {1}"},
        		{"000000.000004", "Nested ["},
        		{"000000.000005", "Invalid field reference, no element name found before `]` character encountered. Ref = `{0}`"},
        		{"000000.000006", "Invalid element declaration: {0}. Value = `{1}`"},
        		{"000000.000007", "Trying to reset ordinal number"},
        		{"000000.000008", "Too many `,` characters in element {0} "},
        		{"000000.000009", "Unexpected `@` in element {0}"},
        		{"000000.000010", "Unexpected end of definition"},
        		{"000000.000011", "Unable to find definition"},
        		{"000000.000012", "Can`t have optional repeating element followed by mandatory element"},
        		{"000000.000013", "Could not find referenced node: {0}"},
        		{"000000.000014", "Error parsing {0} definition: {1} {2}"},
        		{"000000.000015", "Unable to determine envelope information"},
        		{"000000.000016", "Found unexpected: `^`. Starting new area prior to closing segment.  Expecting `]`"},
        		{"000000.000017", "Found nested Segment definitions"},
        		{"000000.000018", "Found unmatched `]`"},
        		{"000000.000019", "Found nested anonymous loops, as identified by `{{` : can`t define structure to parse this"},
        		{"000000.000020", "Unexpected `{` character. Loop occuring in segment definition"},
        		{"000000.000021", "Loop Contains no segments"},
        		{"000000.000022", "Found loop close `}` in segment definition.  Expecting `]`"},
        		{"000000.000023", "Unable to parse number [{0}]"},
        		{"000000.000024", "No sets defined in SEF file"},
        		{"000000.000025", "Set not defined: {0}"},
        		{"000000.000026", "Unable to find Flat File Dictionary: {0}"},
        		{"000000.000027", "Unable to parse Transaction set {0}: {1}"},
        		{"000000.000028", "Number format error trying to parse element: {0}"},
        		{"000000.000029", "Cannot parse a transaction that contains consecutive loops with the same name.  This transaction contains two consecutive loops called: {0}.  "},
        		{"000000.000030", "Cannot parse transaction.  Contains consecutive repeating segments with mismatched child records."},
        		{"000000.000031", "Illegal SEF file.  Cannot have an LS segment starting a loop.  The construct \"{[LS]...\" is not supported."},

        		{"000001.000000", "Type not allowed {0}"},
        		{"000001.000001", "Type not allowed {0}, must be {1}"},
        		{"000001.000002", "Type not allowed {0}, must be {1} or {2}"},

        		{"000002.000000", "Invalid syntax rule"},
        		{"000002.000001", "Invalid Conditional format"},

        		{"000003.000000", "Delimiters not set"},
        		{"000003.000001", "Maximum Record size ({0}) exceeded"},
        		
        		{"000004.000000", "Fixed Length Record: Cannot read entire record"},
        		{"000004.000001", "Fixed record length must be a natural number"},
        		
        		{"000005.000000", "record"},
        		{"000005.000001", "composite"},
        		{"000005.000002", "field"},
        		{"000005.000003", "Unknown type {0}"},
        		
        		{"000006.000000", "Flat File Schema"},
        		{"000006.000001", "Flat File Schema Plug-in"},
        		
        		{"000007.000000", "Flat File Schema Dictionary "},
        		{"000007.000001", "Flat File Schema Dictionary plug-in"},
        		
        		{"000008.000000", "Invalid composite extractor"},
        		{"000008.000001", "{1}, Default Value=`{0}` "},
        		{"000008.000002", "Field={0}"},
        		{"000008.000003", "ID={0}"},
        		{"000008.000004", "Field={0}"},
        		{"000008.000005", "Pos.={0}-{1}"},
        		{"000008.000007", "Pos.={0} to end"},
        		{"000008.000006", "Invalid input, cannot be negative number: {0}"},
        		
        		{"000009.000000", "Flat File Schema Dictionary not set for reference {0}"},
        		{"000009.000001", "Definition of type {0} called `{1}` not found in Dictionary {2}"},
        		{"000009.000002", "The dictionary reference for this `{0}` is missing"},
        		
        		{"000010.000001", "Lengths in Partition segment do not match: `{0}`"},
        		{"000010.000002", "Range values cannot be null"},
        		{"000010.000003", "Range lengths do not match start = `{0}`, end = `{1}`"},
        		{"000010.000004", "Conditional Validator; Criteria= `{0}`; {1} valid conditions"},
        		{"000010.000005", "Length Validator; min = {0}, max = {1}"},
        		{"000010.000016", "Byte Length Validator; min = {0}, max = {1}"},
                {"000010.000006", "Code List Validator; code list= `{0}`"},
        		{"000010.000007", "Minimum value cannot be negative"},
        		{"000010.000008", "Maximum value cannot be less than minimum value"},
        		{"000010.000009", "Ranges only support characters in the ranges a-z, A-Z or 0-9"},
        		{"000010.000010", "Unable to merge code lists: `{0}` and `{1}`"},
        		{"000010.000011", "Unable to remove codes from a code list containing a partition"},
        		{"000010.000012", "Unable to remove codes defined within a partition"},
        		{"000010.000013", "Unable to remove codes defined in a Range"},
        		{"000010.000014", "Unable to remove codes defined in a range"},
        		{"000010.000015", "Unable to apply alternate code set.  Both the original code set and the alternate code set contain ranges"},
        		
        		{"000011.000001", "Parse Error at: {0}; reference = {1}"},
        		{"000011.000101", "\tcondition string = {0}"},
        		{"000011.000002", "\tbad data = {0}"},
        		{"000011.000003", "\tError Code = {0}"},
        		{"000011.000004", "\tContained Errors:"},
        		{"000011.000100", "\tError Details:"},
        		{"000011.900001", "Missing mandatory element"},
        		{"000011.900002", "Conditional element missing"},
        		{"000011.900003", "Unexpected element.  The record or composite data contains more fields than are in the record or composite definition."},
        		{"000011.900004", "Element too long"},
        		{"000011.900005", "Element too short"},
        		{"000011.900006", "Invalid character"},
        		{"000011.900007", "Invalid code"},
        		{"000011.900008", "Invalid date"},
        		{"000011.900009", "Invalid time"},
        		{"000011.900010", "Exclusion condition(s) violated: {0}"},
        		{"000011.900011", "Unrecognized record."},
        		{"000011.900012", "Unexpected record."},
        		{"000011.900014", "Maximum occurs exceeded.  The record occured more times in the data than allowed by the flat file schema definition."},
        		{"000011.900015", "Minimum occurs not reached"},
        		{"000011.900016", "Element has nested errors"},
                {"000011.900017", "String could not be formatted properly. {0}" },
                {"000011.900018", "String could not be formatted properly." },
        		{"000011.900099", "Other error"},
        		{"000011.900019", "Missing element required by conditional validation rule."},
        		{"000011.900020", "Element present that is prohibited by conditional validation rule."},
                {"000011.900098", "Exclusion condition violated."},
        		
        		{"000012.000001", "Cannot have null NodeDefinition"},
        		{"000012.000002", "Please specify a RecordParser for Flat File Schema: {0}"},
        		{"000012.000003", "Please specify a Default Record or RecordIdentifier for Flat File Schema: {0}"},
        		{"000012.000004", "Found no valid records"},
        		{"000012.000005", "No delimiters were specified and the record identifer is an Nth Field Identifier.  Please specify a field delimiter character."},
        		{"000012.000006", "No field deilimiter was specifed and the record identifer is an Nth Field Identifier.  Please specify a field delimiter character."},
        		
        		{"000013.000001", "Error loading config file: {0}"},
        		{"000013.000002", "Missing envelope start for standard: {0}"},
        		{"000013.000003", "Missing envelope end for standard: {0}"},
        		{"000013.000004", "Missing document start for standard: {0}"},
        		{"000013.000005", "Missing document end for standard: {0}"},
        		{"000013.000006", "Missing envelope definition for standard: {0}"},
        		{"000013.000007", "Missing sef file `{0}` for standard `{1}`"},
        		{"000013.000008", "Configuration error: {0}"},
        		
        		{"000014.000001", "Varible Length Parser requires RawReader data source. Use convertToValues method to get RawReader"},
        		{"000014.000002", "Variable Length file format invalid, could not read 2 bytes to determine record length"},
        		{"000014.000003", "Variable Length file format invalid, file ended before record filled"},
        		{"000014.000004", "Varible Length Parser requires RawWriter data sink."},
        		{"000014.000005", "Variable Length record of {0} bytes is longer than its 2-byte length can give (65535)"},
        		
        		
        		{"000015.000001", "`{0}` is not a valid name. {1}"},
        		{"000015.000002", "`{0}` is not a valid name."},
        		{"000015.000003", "Cannot save changes to dictionary {0}.  Dictionary is not locked."},
        		{"000015.000004", "Cannot save changes to schema {0}.  Schema is not locked."},
        		{"000015.000005", "Specified an invalid schema `{0}`. It is not a Flat File Schema."},
        		{"000015.000006", "Cannot create flat file schema `{0}` in package `{1}`, package does not exist."},
        		{"000015.000007", "Cannot create flat file dictionary `{0}` in package `{1}`, package does not exist."},
        		{"000015.000008", "Cannot create `{0}`, it already exists in package {1}"},

        		{"000016.000001", "Record Identifier cannot use a negative value" },
        		{"000017.000000", "Character location cannot be a negative value" },

        		{"000019.000001", "Unable to obtain delimiters.  Input source too short." },

        		{"000020.000000", "Please specify a value." },
        		{"000020.000002", "Specified an invalid number format: `{0}`."},
        		{"000020.000001", "String contains too many characters: `{0}`."},
        		{"000020.000004", "Invalid unicode escape: `{0}`.  Must follow format \\uXXXX. "},
        		{"000020.000003", "Please specify a single character.  Invalid input: `{0}`."},
        		{"000020.000005", "Cannot handle escape type: `{0}`.  Allowed values are : `\\n`, `\\t`, `\\r`, `\\f`, `\\'` and `\\\"`."},
        		{"000020.000006", "Hexidecimal string must take the form `0xZZ`. String `{0}` is not a valid hex string."},
        		{"000020.000007", "Ocatal string must take the form `0xZ`. String `{0}` is not a valid octal string."},
        		{"000020.000008", "Cannot encode the delimiter character `{0}` (U+{1}) using specified encoding: {2}}.  Please select a different delimiter character."},

        		{"000021.000000", "An error occurred parsing a fixed length record.  The record terminated in the middle of a multi-byte character."},
        		{"000021.000001", "An error occurred parsing the file.  Unable to decode the input data using the specified encoding."},

        		{"000022.000000", "The character `{0}` cannot be used as a pad character.  It encodes to more than one byte in the encoding {1}."},

        		{"000023.000000", "Encountered \"" },
        		{"000023.000001", "\" at line {0}, column {1}." },
        		{"000023.000002", "Was expecting:" },
        		{"000023.000003", "Was expecting one of:" },

                {"2.32", "Parsing SEF in file {0}"},
                {"2.33", "Starting to build documents"},
                {"2.34", "Finished Building documents"},
                {"2.35", "Parsing sef from reader"},
                {"2.36", "Error finding alternates in {0}"},
                {"2.37", "Parsing segment definition {0}"},
                {"2.38", "Building document {0}"},
                {"2.39", "Finished build document {0}"},
            };
        }
    }

    /**
     * Key of the message for a fixed-length record that stops inside a multi-byte character, such
     * as a two-byte UTF-8 character cut after its first byte. The string must equal the row key
     * exactly. Otherwise ResourceBundle.getString throws MissingResourceException when it is
     * looked up.
     */
    static public final String RECORD_MULTICHAR_BREAK = "000021.000000";
    /**
     * Names the row for input that cannot be decoded in the chosen encoding. Its message has no
     * placeholder, so callers pass no arguments.
     */
    static public final String GENERAL_ENCODING_ERROR = "000021.000001";
    /**
     * Names the row that takes two arguments: {0} for the rejected pad character and {1} for the
     * encoding name. A character that needs two bytes in UTF-8 is one example.
     */
    static public final String INVALID_PAD_CHAR = "000022.000000";
}
