package com.wm.ff.parse;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.FlatFile;
import com.wm.ff.log.Journal;
import com.wm.ff.parse.jcc.CodeSets;
import com.wm.ff.parse.sef.ACodeSetManager;
import com.wm.ff.parse.sef.AlternateCodeSet;
import com.wm.ff.parse.sef.CodeSetIndex;
import com.wm.ff.parse.tools.build.ChangedLocation;
import com.wm.ff.parse.tools.build.TextInfo;
import com.wm.lang.ns.NSName;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * BuildRec is responsible for building DocumentDefinition objects from Strings formatted
 * according to "Self-Emmitted Format."  SEF is a canonical form for defining the structure 
 * of EDI X12 documents. BuildRec can accept calls asking it to parse and build multiple 
 * DocumentDefinitions from a single input or simply build on Document Definition at a time.
 * <br>
 * <br>Supports alternate code lists
 */
public class BuildRec {
    
    private boolean _inComposite;
    private int     _elementOrdinal;
    private ChangedLocation _loc;
    public static final String MAJOR = "2";
    
    public static final String BUILD_REC_KEY            = "000000."; 
    public static final String MSG_FILE_NOT_FOUND       = "000000.000000";
    public static final String MSG_SEF_FORMAT_ERR1      = "000000.000001";
    public static final String MSG_TRANS_SET_NOT_DEFINED= "000000.000002";
    public static final String MSG_ERR_PARSE_VALIDATOR  = "000000.000003";
    public static final String MSG_NESTED_BRACKET       = "000000.000004";
    public static final String MSG_INVALID_REF          = "000000.000005";
    public static final String MSG_INVALID_ELEM_DECL    = "000000.000006";
    public static final String MSG_ILLEGAL_ORDIAL_RESET = "000000.000007";
    public static final String MSG_TOO_MANY_COMMAS      = "000000.000008";
    public static final String MSG_UNEXPECTED_AT        = "000000.000009";
    public static final String MSG_UNEXPECTED_END       = "000000.000010";
    public static final String MSG_DEF_NOT_FOUND        = "000000.000011";
    public static final String MSG_OPTIONAL_REPEAT_MANDITORY = "000000.000012";
    public static final String MSG_REFD_NODE_NOT_FOUND  = "000000.000013";
    public static final String MSG_PARSING_ERROR        = "000000.000014";
    public static final String MSG_NO_ENV_INFO          = "000000.000015";
    public static final String MSG_BAD_CAROT            = "000000.000016";
    public static final String MSG_NESTED_SEGMENTS      = "000000.000017";
    public static final String MSG_UNMATCHED_BRACKET    = "000000.000018";
    public static final String MSG_ANON_LOOPS           = "000000.000019";
    public static final String MSG_BAD_CURLY_BRACE      = "000000.000020";
    public static final String MSG_EMPTY_LOOP           = "000000.000021";
    public static final String MSG_BAD_CLOSE_BRACE      = "000000.000022";
    public static final String MSG_BAD_NUMBER           = "000000.000023";
    public static final String MSG_NO_SETS_IN_SEF       = "000000.000024";
    public static final String MSG_SET_NOT_DEFINED      = "000000.000025";
    public static final String MSG_CANNOT_FIND_DICTIONARY="000000.000026";
    public static final String MSG_UNABLE_TO_PARSE      = "000000.000027";
    public static final String MSG_BAD_NUM_FORMAT       = "000000.000028";
    public static final String EX_CONSECUTIVE_LOOPS     = "000000.000029";
    public static final String EX_BAD_CHILD_MATCH       = "000000.000030";
    
    public static final String LS_SEG_STARTING_LOOP     = "000000.000031";
    
    public static final int MINOR_FILE_NOT_FOUND        = 0;
    public static final int MINOR_SEF_FORMAT_ERR1       = 1;
    public static final int MINOR_TRANS_SET_NOT_DEFINED = 2;
    public static final int MINOR_ERR_PARSE_VALIDATOR   = 3;
    public static final int MINOR_NESTED_BRACKET        = 4;
    public static final int MINOR_INVALID_REF           = 5;
    public static final int MINOR_INVALID_ELEM_DECL     = 6;
    public static final int MINOR_ILLEGAL_ORDIAL_RESET  = 7;
    public static final int MINOR_TOO_MANY_COMMAS       = 8;
    public static final int MINOR_UNEXPECTED_AT         = 9;
    public static final int MINOR_UNEXPECTED_END        = 10;
    public static final int MINOR_DEF_NOT_FOUND         = 11;
    public static final int MINOR_OPTIONAL_REPEAT_MANDITORY = 12;
    public static final int MINOR_REFD_NODE_NOT_FOUND   = 13;
    public static final int MINOR_PARSING_ERROR         = 14;
    public static final int MINOR_NO_ENV_INFO           = 15;
    public static final int MINOR_BAD_CAROT             = 16;
    public static final int MINOR_NESTED_SEGMENTS       = 17;
    public static final int MINOR_UNMATCHED_BRACKET     = 18;
    public static final int MINOR_ANON_LOOPS            = 19;
    public static final int MINOR_BAD_CURLY_BRACE       = 20;
    public static final int MINOR_EMPTY_LOOP            = 21;
    public static final int MINOR_BAD_CLOSE_BRACE       = 22;
    public static final int MINOR_BAD_NUMBER            = 23;
    public static final int MINOR_NO_SETS_IN_SEF        = 24;
    public static final int MINOR_SET_NOT_DEFINED       = 25;
    public static final int MINOR_CANNOT_FIND_DICTIONARY= 26;
    public static final int MINOR_UNABLE_TO_PARSE       = 27;
    public static final int MINOR_BAD_NUM_FORMAT        = 28;
    public static final int MINOR_CONSECUTIVE_LOOPS     = 29;
    public static final int MINOR_BAD_CHILD_MATCH       = 30;
    public static final int MINOR_SEG_STARTING_LOOP     = 31;
    public static final int MINOR_PARSE_SEF_FILE        = 32;
    public static final int MINOR_START_BUILD           = 33;
    public static final int MINOR_FINISH_BUILD          = 34;
    
    public static final int MINOR_PARSE_SEF_FROM_READER = 35;
    public static final int MINOR_ERROR_FINIDING_ALTERNATES = 36;
    public static final int MINOR_PARSING_SEGMENT       = 37;
    public static final int MINOR_START_BUILD_DOC       = 38;
    public static final int MINOR_FINISH_BUILD_DOC      = 39;
    
    
    
    public static final String TRANSACTION_PREFIX = "T";
    
    public static final int DEBUG_LEVEL3 = 10;
    public static final int DEBUG_LEVEL2 = 9;        
    public static final int DEBUG_LEVEL  = 8;
    public static final int INFO_LEVEL   = 6;
    public static final int ERROR_LEVEL  = 4;  

    public static final String SEF_PARSE = "SEFParse";

    public String  _scope = null;
    
    public static final String[] DOCUMENT_AREAS = { "transaction-header", "heading",
                                             "detail", "summary", 
                                             "transaction-trailer" };

    /**
     * We only need one configuration object
     */        
    protected static SEFConfig sefConfig = new SEFConfig();
        
    /**
     * Reset the configuration settings used for the SEFs. Resetting
     * the config will insure that any changes to the underlying sef
     * files is taken into consideration.
     */ 
    public static void resetConfig() {
            // A new config object is made, so later builds read the current sef settings.
            sefConfig = new SEFConfig();
    }
        
    /**
     * The set definitions. These are the documents defined in the SEF file.
     * (Invoice, Ship notice, etc.)
     */
    HashMap _setsSet;

    /**
     * The segment definitions. These are the segments defined in the document.
     */
    HashMap _segsSet;

    /**
     * The element definitions. These are the elements used by segments or composites.
     */        
    HashMap _elemsSet;

    /**
     * The code definitions. These are the list of valid values for elements in the
     * SEF.
     */        
    HashMap _codesSet;
                
    /**
     * The composite definitions. These are the composites used by segments or
     * possibly other composites.
     */
    HashMap _compsSet;
        
    /**
     * The document definition that this BuildRec parses. This should be
     * refactored to be a Map
     */
    DocumentDefinition _doc;
        
    boolean _isBig;
        
    boolean _envelope;

    String _schemaName;
        
    String _version;
        
    /**
     * This keeps track of where we are in the segment the defined the doc
     */         
    int _segmentOrdinal;
                
    /**
     * A flag to indicate that the current document defined in it's 
     * transaction set has alternate code lists defined.
     */
    boolean _tSetHasAltCodeList;

    /**
     * A flag indicating the current segment from the document has 
     * alternate code lists defined.
     */                
    boolean _segHasAltCodeSets;

    /**
     * A flag indicating the current element from the document has 
     * alternate code lists defined.
     */        
    boolean _elemHasAltCodeSets;

    /**
     * A flag indicating the current sub element from the document has 
     * alternate code lists defined.
     */        
    boolean _subElemHasAltCodeSets;
         
               
    /**
     * Defines a switch that will indicate if hierarchical group loops and
     * positions should be included in an ordinal for tracking alternate
     * code sets.
     */
    boolean _countGroupsAsOrdinal;
        
    /**
     * The name of the transaction set that we are currently involved in building.
     */
    String _transactionSetName;
        
    /**
     * The name of the segment that we are currently involved in building.
     */                
    String _segmentName;
        
    /**
     * The name of the composite that we are currently involved in building.
     */  
    String _compositeName;
        
        
    boolean    _startedADoc;
    /**
     * The holder of all the code sets that are modfieing the segments / elements 
     * codes.
     */             
    protected CodeSetIndex           _codeSetIndex  = new CodeSetIndex();

    BuildUtil _buildUtil;
    private TextInfo _textInfo;

    /**
     * This constructor will parse the given file. SEF is a canonical form for defining
     * the structure of EDI X12 documents.
     * <br>
     * <br>This constructor invokes all the steps necesary to build a DocumentDefintion.
     * <br>
     * <br>STEP 1 - Parsing the sef file is done with the build method
     * <br>STEP 2 - Scanning each section and storing asseemblying the concepts is done at 
     * the same time by buildSegment and buildElement.
     * <br>STEP 3 - the real documents are build by buildDocuments
     *
     * @param fName the filename to parse. This should be a single file that defines
     *              what segment, elements, composites and doucment should be.
     * @param tSet the name of the transaction set that should be included.
     *             This corresponds to the contents of the .SETS section.
     * @param envelope a flag indicating whether an envelope should be built for this document set.
     * @param big a flag indicating whether the documents are large.
     * @param targetHolder name of the node to store built definitions (String)
     * @param sourceHolders vector of DocumentDefinitions to read base definitions from (List of String)
     * @param overwrite whether documents should overwrite already existing ones (Boolean)
     * @param schemaName the schema name to use for this type of document.
     *                   Ideally this should be taken from the Document Type, but we'll play it safe.
     * @exception FileNotFoundException if the file cannot be found.
     * @exception IOException if an error occurs while reading the file
     * @exception SEFFormatException if a formatting type error occurred in the input file
     * @throws StorageException if any underlying persistence exception occurs
     */
    public BuildRec( String fName, String tSet, boolean envelope, boolean big, 
                        String targetHolder, String[] sourceHolders, 
                        boolean overwrite, String schemaName, String version) 
        throws   FileNotFoundException, IOException, SEFFormatException, 
                StorageException {
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_PARSE_SEF_FILE, new String[] {fName}, 
                "Parsing sef in file: "+fName);
        BufferedReader br = null;
        File   SEFfile = new File(fName); 
                
        // The existence check comes before opening, so a missing file is reported with the SEF
        // message.
        if (SEFfile == null || ! SEFfile.exists()) {
            throw new FileNotFoundException(Util.getMessage(MSG_FILE_NOT_FOUND, fName));
        } else {
            br = new BufferedReader(new FileReader(SEFfile));
            _schemaName = schemaName;
            _isBig = big;
            _buildUtil = new BuildUtil(targetHolder, sourceHolders, overwrite);
            _version = version;
            // A single requested set is wrapped in an array. build then fails if that set is not
            // in .SETS.
            try {
                build( br, new String[] { tSet }, envelope, version );
            } finally {
                br.close();
            }
            Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_START_BUILD, null, "Starting to build documents");
            buildDocuments();
            Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_FINISH_BUILD, null, "Finished Building documents");
        }
    }

    /**
     * This constructor will parse the given file. SEF is a canonical form for defining
     * the structure of EDI X12 documents. This is the same as the default constructor
     * except that it takes a reader as a parameter.
     *
     * @param br the buffered reader to use to get the SEF
     * @param tSet the name of the transaction set that should be included.
     *             This corresponds to the contents of the .SETS section.
     * @param envelope a flag indicating whether an envelope should be built for this document.
     * @param big a flag indicating whether the documents are large.
     * @param targetHolder name of the node to store built definitions (String)
     * @param sourceHolders vector of DocumentDefinitions to read base definitions from (List of String)
     * @param overwrite whether documents should overwrite already existing ones (Boolean)
     * @param schemaName the schema name to use for this type of document.
     *                   Ideally this should be taken from the Document Type, but we'll play it safe.
     * @exception FileNotFoundException if the file cannot be found.
     * @exception IOException if an error occurs while reading the file
     * @exception SEFFormatException if a formatting type error occurred in the input file
     * @throws StorageException if any underlying persistence exception occurs
     */
    public BuildRec( BufferedReader br, String tSet, boolean envelope, boolean big, 
                            String targetHolder, String[] sourceHolders, 
                            boolean overwrite, String schemaName, String version ) 
        throws FileNotFoundException, IOException, SEFFormatException,
        StorageException {
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_PARSE_SEF_FROM_READER, null, 
            "Parsing sef from reader");
        _schemaName = schemaName;
        _isBig = big;
        _buildUtil= new BuildUtil(targetHolder, sourceHolders, overwrite);
        build(br, new String[] {tSet}, envelope, version);
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_START_BUILD, null, 
            "Starting to build documents");
        buildDocuments();
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_FINISH_BUILD, null, 
            "Finished Building documents");
    }
                
    /**
     * This constructor will parse the given file. SEF is a canonical form for defining
     * the structure of EDI X12 documents. This is the same as the default constructor
     * except that it takes a reader as a parameter.
     *
     * @param br the buffered reader to use to get the SEF
     * @param tSet the names of the transaction sets that should be included.
     *             This corresponds to the contents of the .SETS section.
     * @param envelope a flag indicating whether an envelope should be built for this document.
     * @param big a flag indicating whether the documents are large.
     * @param targetHolder name of the node to store built definitions (String)
     * @param sourceHolders vector of DocumentDefinitions to read base definitions from (List of String)
     * @param overwrite whether documents should overwrite already existing ones (Boolean)
     * @param schemaName the schema name to use for this type of document.
     *                   Ideally this should be taken from the Document Type, but we'll play it safe.
     * @exception FileNotFoundException if the file cannot be found.
     * @exception IOException if an error occurs while reading the file
     * @exception SEFFormatException if a formatting type error occurred in the input file
     * @throws StorageException if any underlying persistence exception occurs
     */
    public BuildRec( BufferedReader br, String[] tSet, boolean envelope, boolean big, 
                                String targetHolder, String[] sourceHolders, 
                                boolean overwrite, String schemaName, String version ) 
        throws FileNotFoundException, IOException, SEFFormatException, 
        StorageException {
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_PARSE_SEF_FROM_READER, null, 
            "Parsing sef from reader");
        _schemaName = schemaName;
        _isBig = big;
        _buildUtil = new BuildUtil(targetHolder, sourceHolders, overwrite);
        build(br, tSet, envelope, version);
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_START_BUILD, null, 
            "Starting to build documents");
        buildDocuments();
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_FINISH_BUILD, null, 
            "Finished Building documents");
    }

    /**
     * Sets the version to be used in building the DocumentDefinitions
     * @param ver the version String to use
     */
    public void setVersion(String ver ) {
        _version = ver;
    }
        
    /**
     * This constructor will parse the given file. SEF is a canonical form for defining
     * the structure of EDI X12 documents. This is the same as the default constructor
     * except that it takes a reader as a parameter.
     *
     * @param br the buffered reader to use to get the SEF
     * @param tSet the names of the transaction sets that should be included.
     *             This corresponds to the contents of the .SETS section.
     * @param envelope a flag indicating whether an envelope should be built for this document.
     * @param big a flag indicating whether the documents are large.
     * @exception IOException if an error occurs while reading the file
     * @exception SEFFormatException if a formatting type error occurred in the input file
     */
    public BuildRec(BufferedReader br, String[] tSet, boolean envelope, boolean big ) 
        throws IOException, SEFFormatException {
        Journal.log(DEBUG_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_PARSE_SEF_FROM_READER, null, 
            "Parsing sef from reader");
        _isBig = big;
        // This constructor only loads the sections. No documents are built, and _buildUtil is not
        // set.
        build(br, tSet, envelope, null);
    }


    /**
     * Writes the generated document definition(s) out to the target NodeHolder.
     * This method is  called after generation for each document is complete.
     *
     * @param targetPackage The target package to save the documents in.
     * @throws StorageException if something goes wrong while saving.
     */
    public void save(String targetPackage) throws StorageException {
        // The shared target definitions are saved before the document that refers to them.
        _buildUtil.saveTarget();
        NodeUtil.addDocument(this._doc.getNSName().toString(), targetPackage, this._doc);
    }

    /**
     * Gives one IData per map entry, with "key" and "definition". A null map gives null and an
     * empty map gives an empty array.
     */
    private static final IData[] mapToIDataArray(Map map) {
        IData[] retval = null;
        if (map != null) {
            retval = new IData[map.size()];
                
            Iterator iterator = map.keySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                NodeDefinition def = (NodeDefinition) map.get(key);
                retval[i] = IDataFactory.create(new Object[][] { { "key", key }, {"definition", def}});
                i ++;
            }
        }
        return retval;
    }
        
    /**
     *This method will process the given BufferedReader and builds internal HashTables
     * that contains the specifics segments and elements  and composits that should be used
     * during the actual creation of a DocumentDefinition.
     *
     * @param br tha BufferedReader to get the information from.
     * @param tSet an array of String that identifies which Transactions (in the .SETS
     *             section) will be built by BuildRec.
     * @param envelope a flag indicating whether envelope definitions are to be built.
     * @param version code the verison for the meta data
     * @exception IOException if an error occurs while reading the file
     * @exception SEFFormatException if a formatting type error occurred in the input file
     */
    protected void build( BufferedReader br, String[] tSet, boolean envelope, String version)
        throws IOException, SEFFormatException {
            

        _version = version;
        _envelope = envelope;
        HashMap out = new HashMap();
        String tp=br.readLine();
        String name = null;
        HashMap v= null;
        boolean inCodes = false;
        while (tp != null) {
            // Every header line must start with '.' and be at least 4 characters long, such as
            // ".SEGS". Empty lines are allowed and are skipped.
            if (tp.length() > 0 && (tp.charAt(0) != '.' || tp.length() < 4)) {
                Journal.log(ERROR_LEVEL, Journal.FFPARSER_ENVNAME, MINOR_SEF_FORMAT_ERR1, null, "SEF format error");
                throw new SEFFormatException(Util.getMessage(MSG_SEF_FORMAT_ERR1));
            }
            int y;
            if ((y = tp.indexOf(' ')) > 0) {
                name = tp.substring(0,y).toUpperCase();
            }
            else {
                name = tp.toUpperCase();
            }
            // v is still null only for the first section, so the file must open with .VER or .INI.
            if (v==null && name.compareTo(".VER")!=0 && name.compareTo(".INI")!=0) {
                throw new SEFFormatException(Util.getMessage(MSG_SEF_FORMAT_ERR1));
            }
            else {
                                
                // determine the if the ordinal of a set should be kept
                // for groups nesting into the "whole".
                if(tp.startsWith(".STD")) {
                    int commaIndex = tp.indexOf(",");
                    int lsIndex = tp.indexOf("LS");
                    if (commaIndex > 3 && lsIndex > commaIndex)
                        _countGroupsAsOrdinal = true;
                }
                if (name.equals(".CODES")) {
                    inCodes = true;
                } else {
                    inCodes = false;
                }
                tp=br.readLine();
                v= new HashMap();
                int x = 0;
                // Body lines run until the next line starting with '.', or until the end of
                // input. An empty line is passed over and stores nothing.
                while (tp != null && (tp.length()==0 || tp.charAt(0) != '.')) {
                    if (inCodes) {
                        // Code lines are indexed for alternate code sets before the plain
                        // key=value split. Both uses read the same line.
                        buildCodesIndex(tp);
                    }
                    // Lines of the form key=value are stored as strings. .TEXT sections also
                    // accept "key,value", and several values for the same key are kept in order in
                    // a list.
                    if ((x=tp.indexOf('=')) > 0) {
                        v.put(tp.substring(0,x), tp.substring(x+1));
                    } else if (name.startsWith(".TEXT") && (x = tp.indexOf(',')) > 0) {
                        String key = tp.substring(0, x);
                        String value = tp.substring(x+1);
                        ArrayList l = (ArrayList)v.get(key);
                        if (l == null) {
                            l = new ArrayList();
                            v.put(key, l);
                        }
                        l.add(value);
                    }
                                                    
                    tp=br.readLine();
                }
                // x is the position of the last '=' or ',' found, so a section whose body gave no
                // delimiter (or was empty) is not stored.
                if (x != 0) {
                    out.put(name, v);
                }
            }
        }           
        br.close();
        HashMap sets = (HashMap) out.get(".SETS");
        if (sets == null)
            throw new SEFFormatException(Util.getMessage(MSG_NO_SETS_IN_SEF));
                
        String tst = null;
        // When specific sets are requested, only those are kept, and each must exist in .SETS. A
        // null request keeps every set.
        if (tSet != null) {
            _setsSet = new HashMap();
            for (int k=0;k<tSet.length;k++) {
                if ((tst = (String) sets.get(tSet[k])) == null) {
                    throw new SEFFormatException(Util.getMessage(MSG_TRANS_SET_NOT_DEFINED, 
                                                        tSet[k]));
                } 
                if(tst==null) {
                    throw new SEFFormatException(Util.getMessage
                            (MSG_SET_NOT_DEFINED, tSet[k]));
                } else {
                    _setsSet.put(tSet[k], tst);
                }
            }
        } else {
            _setsSet = sets;
        }
        _segsSet = (HashMap) out.get(".SEGS");
        _compsSet = (HashMap) out.get(".COMS");
        _elemsSet = (HashMap) out.get(".ELMS");
        _codesSet = (HashMap) out.get(".CODES");
        _textInfo = new TextInfo(out);
        // Missing sections become empty maps, so later lookups never meet a null map.
        if (_segsSet == null) {
            _segsSet = new HashMap();
        }
        if (_compsSet == null) {
            _compsSet = new HashMap();
        }
        if (_elemsSet == null) {
            _elemsSet = new HashMap();
        }
        if (_codesSet == null) {
            _codesSet = new HashMap();
        }
    }

    /**
     * Based on the line passed in, this builds an extra code set indexing
     * function. It is all about adding alternate code lists to the segment or
     * element they should exists for.
     *
     * @param line the line of data to build up the code set index from
     */                
    public void buildCodesIndex(String line) {
                
        // Alternate code sets are only indexed when enabled in Config. The alternate part of a
        // code line is everything after the first '%'.
        if (Config.useAlternateCodeSets()) {
            int index = line.indexOf("%");
            try {
                if (index >= 0) {
                    // Parse the line passed in after the starting '%'. The
                    // parsed result is a ACodeSetManager (Alternate Code Set Manager)
                    // that can add whatever it has to offer to the CodeSetIndex
                    
                    CodeSets parser = new CodeSets(new StringReader(line.substring(index+1)));
                    ACodeSetManager mgr = parser.Input();
                    mgr.addSetsToIndex(_codeSetIndex);
                }
            } catch (Throwable e) {
                Server.logError(e);
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter( sw );
                e.printStackTrace(pw);
                Journal.log(DEBUG_LEVEL3, Journal.FFPARSER_ENVNAME, MINOR_ERROR_FINIDING_ALTERNATES, 
                    new String[] {line}, "Error finding alternates in " + line);
            }           
        }
    }
        
    /**
     * Runs the garbage collector and returns the memory in use.
     *
     * @param pre a prefix label; currently unused.
     * @return a long integer that represents the memory used.
     */
    public static long printStatus(String pre) {
        // Several collection requests are made before reading, so the figure leaves out garbage
        // that is ready to be reclaimed.
        for (int i=0;i<5;i++) {
            System.gc(); 
        }
        Runtime runtime = Runtime.getRuntime();
        long theUsed = runtime.totalMemory()-runtime.freeMemory();
        return theUsed;
    }
        
    /**        
     * Returns the memory in use.
     * Convience function that calls printStatus(String).
     *
     * @return a long integer that represents the memory used.
     * @see printStatus(String)
     */
    public static long printStatus() {
        return printStatus("");
    }
                        
    /**
     * Holds the ID, minimum length, and maximum length of an element
     */
    static class EDIElemDef {
        /**
         * holds the ID. For example, an element who's ID is "142" who's 
         * minimum length is 2 and who's maximum length is 8 would look like "142,2,8"
         */        
        String id;

        /**
         * minimum length of an element.        
         */
        int min;

        /**
         * maximum length of an element.
         * Note: Any max that comes in as 0 is converted to a -1.
         */        
        int max; 
        
        /**
         * Parses an element definition string in the format "id,min,max" into
         * an EDIElemDef object.
         *
         * @param s the comma-delim string that holds the id and min / max occurs.
         * <br>For example: 98,2,10
         * @return true if the parse was successful.
         */
        public boolean parse(String s) throws SEFFormatException {
            // Expects "id,min,max". For "142,2,8", id is "142", min is 2 and max is 8. A
            // non-numeric min or max is reported as a format error.
            boolean retval = true;
            StringTokenizer toke = new StringTokenizer(s,",");
            toke.countTokens();
            id = toke.nextToken();
            min = -1;
            max = -1;
            try {
                min = Integer.parseInt(toke.nextToken()); 
                max = Integer.parseInt(toke.nextToken()); 
            } catch (NumberFormatException e) {
                throw new SEFFormatException(Util.getMessage(MSG_BAD_NUM_FORMAT,s));
            }
            return retval;
        }    
    }

    /**
     * Builds an element from the element definitions.
     *
     * @param key the index into the element definitions.
     * @param hasAltCodeSet whether the element has an alternate code set.
     * @param hasType2CodeSet whether the alternate code set is bound to the segment.
     * @param ordinal the ordinal of the element in its segment or composite.
     * @return a NodeDefinition for an Element.
     * @exception SEFFormatException if an error occurs
     */
    public NodeDefinition buildElement(String key, boolean hasAltCodeSet, boolean hasType2CodeSet, int ordinal) throws SEFFormatException  {
        HashMap elements = _elemsSet;
        HashMap codes = _codesSet;
        NodeDefinition element = null;
        if (elements != null) {
                        
            EDIElemDef elemParser = new EDIElemDef();
            String value = (String)elements.get(key);

                        
            if (elemParser.parse(value)) {
                element = new NodeDefinition(NodeDefinition.FIELD_DEF);
                                        
                interfaces.NodeValidator validator = null;
                if (codes != null && codes.containsKey(key)) {
                    String codeList = (String)codes.get(key);

                    // Only the text before '%' is the base code list. The rest belongs to
                    // alternate code sets indexed in buildCodesIndex.
                    int index = codeList.indexOf('%');
                                        
                    if(index >= 0) {
                        codeList = codeList.substring(0, index);
                    }
                    if (codeList != null) {
                        try {
                                // Build the base list. We will use this along with
                                // any other possible modfiers that have been added
                                // in conjunction with it.
                                
                            validator = new NodeValidatorImpl.EDIChoiceValidator(codeList);
                                                
                            // here we will add the alternate code set if one
                            // exists. If there is an alternate code set, the 
                            // validator is nuked with whatever instructions
                            // are given in the alternate code set.
                            AlternateCodeSet altCodeSet = null;
                                
                            // Type-2 alternates are keyed by segment name. Other alternates are
                            // keyed by transaction set and segment ordinal. Inside a composite,
                            // the composite's position in the segment is added as an extra key
                            // level.
                            if (hasAltCodeSet) {
                                if(hasType2CodeSet){
                                    if(_inComposite) {
                                        altCodeSet = _codeSetIndex.getSegmentAlternate
                                            (_segmentName, _elementOrdinal, 
                                                ordinal);
                                    } else {
                                        altCodeSet = _codeSetIndex.getSegmentAlternate
                                            (_segmentName, ordinal);
                                    }                                       
                                } else {
                                    if(_inComposite) {
                                        altCodeSet = _codeSetIndex.getAlternateCodeSet
                                            (_transactionSetName, _segmentOrdinal, 
                                             _elementOrdinal, ordinal);                                             
                                    } else {
                                        altCodeSet = _codeSetIndex.getAlternateCodeSet
                                            (_transactionSetName, _segmentOrdinal, 
                                                ordinal);                                          
                                    }
                                }                                     
                            }else {
                                // Composite-level alternates are found even when no segment-level
                                // alternate was flagged. Finding one marks this element as
                                // overridden, so buildSegment gives it its own definition instead
                                // of the shared one.
                                if(_inComposite) {
                                    altCodeSet = _codeSetIndex.
                                        getCompositeAlternate(_compositeName, ordinal);
                                    if (altCodeSet != null) {
                                        _override = true;
                                        hasAltCodeSet = true;
                                    }
                                }
                            }                                     
                                                
                            // this may be null (not so often though)
                            if (altCodeSet != null) {
                                validator = altCodeSet.modify((NodeValidatorImpl.EDIChoiceValidator)validator); 
                            }   
                                
                            // A code list left empty after modification falls back to the length
                            // check below.
                            if (validator != null) {
                                if (((NodeValidatorImpl.EDIChoiceValidator)validator).isEmpty()) {
                                    validator = null;
                                } else if("103".equals(key) && elemParser.min == 3 && elemParser.max == 5) {
                                    ((NodeValidatorImpl.EDIChoiceValidator)validator).setChoiceList(codeList + ",");
                                    }
                            }
                        } catch (Exception e) {
                                throw 
                                  new SEFFormatException 
                                      (Util.getMessage 
                                           (MSG_ERR_PARSE_VALIDATOR,key, 
                                            e.getLocalizedMessage()));
                        }
                    }
                }                                                        
                        
                if (validator == null) {
                    // A maximum of 0 is stored as -1 before the length validator is built, so
                    // "98,2,0" gives a minimum of 2 and a maximum of -1.
                    if (elemParser.max==0) elemParser.max=-1;
                    validator = new NodeValidatorImpl.LengthValidator(elemParser.min,elemParser.max);
                } 

                element.setFormatService(getFormatService(value));
                element.setDataType(NodeDefinition.getDataType(elemParser.id));
                element.setDataTypeString(value);
                element.setValidator(validator);
                element.setIDCode(key);
                        
                // Elements changed by alternate code sets are not shared. Only unmodified elements
                // are registered under their key in the target.
                if (!hasAltCodeSet) {
                    _buildUtil.addToTarget(key, element);
                }
            }
        }
        return element;
    }
        
    /**
     * a flag indicating if the alternate codeset is an override.
     */        
    protected boolean _override = false;

    /**
     * A boolean flag used during the buildDoc methods that determines if the
     * HL is currently being written to. This is used to accumulate the structures
     * of the HL segments.
     */        
    public boolean _trackHL;
        
    /**
     * Records the nesting structure of the HL segments while the document
     * is being built.
     */        
    public HLTracker _hlTracker;
        
        
    /**
     * Returns a reference to a NSName that can be used for identifying the
     * format given in the NodeDefinition attributes.
     *
     * @param elem the node to find the format service for.
     * @return a NSName
     */
    public NSName getFormatService(String elem) {
            String datatype = elem.substring(elem.indexOf('=')+1);
            return sefConfig.getSvc(datatype);
    }
                        

    /**
     * Walks the given composite definitions; maintenance/debug only.
     */                
    public void buildComposites(HashMap composites)  {
        printHashMap(composites);
    }

    /**
     * Returns the location of the next closing group.
     * In other words, if segment of composite contains a nested group, skip to
     * what follows the next matching close group
     * 
     * @param ins The starting location.  Should equal '{'
     * @return The position matches the}
     */
    public static int getGroupIndex(String ins) {
        // Returns the index of the '}' that matches the leading '{', or -1 if the string does not
        // start with '{'. For "{2[A]}[B]" it returns 5. When there is no match it returns the
        // length of the string.
        if (ins == null || ins.length() == 0 || ins.charAt(0) != '{')
            return -1;
        int i = 1;
        int ct = 1;
        while (i < ins.length() && ct > 0) {
            if (ins.charAt(i) == '}') ct --;
            if (ins.charAt(i) == '{') ct ++;
            i++;
        }
        if (ct == 0)
            return i - 1;
        else
            return i;
    }

    /**
     * Expands segment/composite loops into just a list of values
     *
     * @param s The initial segment/composite definition
     * @return The expanded list
     */
    public static String expandArrays(String s) throws SEFFormatException {
        int x = 0;
        int y = 0;
        int k = 0;
        int ct = 0;
        String ts = null;
        try {
            // Each pass replaces the first group with its body repeated. For "{2[A][B]}[C]" the
            // count 2 is read from before the first '[' or '{', so the result is
            // "[A][B][A][B][C]". A group with no count inside is repeated once.
            while ((x=s.indexOf('{'))>=0) {
                String s1 = s.substring(0,x);
                String s2 = s.substring(x);
                // An unmatched '{' is dropped and the string is returned without expanding further
                // groups.
                if ((y = getGroupIndex(s2)) < 0) { // unmatch
                    return s.substring(0,x)+s.substring(x+1);
                }
                ts = s2.substring(1,y);
                String s3 = "";
                if (y < (s2.length())) {
                    s3 = s2.substring(y+1);
                }
                else {
                    s3 = "";
                }
                // A group body with no '[' or '{' keeps ct from an earlier group. For the first
                // group, ct is 0, so the body is removed.
                if ((k=ts.indexOf('['))>=0 || (k=ts.indexOf('{'))>=0) {
                    if (k == 0) {
                        ct = 1;
                    }
                    else {
                        ct = Integer.parseInt(ts.substring(0,k));
                    }
                    ts = ts.substring(k);
                }
                String ss="";
                for (int i=0;i<ct;i++) {
                    ss += ts; 
                }
                s = s1+ss+s3;
            }
        }
        catch (NumberFormatException e) {
            throw new SEFFormatException(Util.getMessage(MSG_BAD_NUMBER,ts.substring(0,k)));
        }
        return s;
    }
        
    //================================================================================
    //
    // SEGMENT BUILDER METHODS
    //
    //================================================================================
        
    static class UsageDef {
        String ref;
        boolean isManditory;
        int repeatCount;
        int ordinal;
        boolean ignore;
    }
        
    /**
     * This will parse a given Reader for the next segment definition of EDI.
     * The gramer is as follows:
     * <br>
     * <br>[REF,M,REP,ORDINAL]
     * <br>
     * <br>Where brackets denote optional items.
     * <br>
     * <br>REF - the key index (integer) to the definition requested
     * <br>M - is either 'M' for manditory or 'O' for optional. if 
     * <br>absent, it is assumed optional.
     * <br>REP - the number of times the definition may repeat. If the
     * <br>String value starts with a '>', then the number is treated as having
     * <br>the smallest value of the string. Example, >1 means not only repeatable,
     * <br>but must be the same segment. If there is no number after the '>' 
     * <br>(ie: the string is only literally '>'), then undeterminable repeat
     * <br>count is implied.
     * <br>ORDINAL - Allows for an override-ordinal. This is the actual ordinal as it appears
     * <br>in a segment or composite's usage list. The ordinal must follow an '@' sign.
     * <br>It is a 1 based index into the list of fields.
     * <br>
     * <br>All tags can be surrounded by the symbol $ and &.  
     * <br>Other symbols can be placed in the opening bracket that will not effect
     * <br>reading this item.
     * <br>
     * <br>Examples of usage item strings:
     * <br>
     * <br>[KEY]
     * <br>[$ KEY &, O, >1]
     * <br>[9.KEY, O , 1 @7]
     * <br>[KEY@3]
     * <br>
     * 
     * @param defSrc the Reader to gather the definition from
     * @return true of a Usage Def was found
     */
    public static boolean getUsageDef(Reader defSrc, UsageDef def) throws IOException, SEFFormatException {
        boolean retval = false;
        StringBuffer buf = null;
        // The mark lets a call that does not start at '[' rewind. The caller can then read the '+'
        // conditional section that follows the last usage.
        defSrc.mark(2);
        int theChar = defSrc.read();

        if (theChar == '[') {
            buf = new StringBuffer();
            boolean keepLooping = true;
                        
            String ref = null;
            String mandInd = null;
            String ordinal = null;
            String repeat = null;
            boolean changeOrdinal = false;
            boolean ignoring = false;
            boolean ignoreDef = false;
            boolean overrideMand = false;
                        
            StringBuffer tmpBuf = new StringBuffer();
            while (keepLooping) {
                theChar = defSrc.read();
                // tmpBuf keeps the raw text read so far, so error messages can show the failing
                // entry.
                tmpBuf.append((char)theChar);
                String val = null;
                switch (theChar) {
                    case -1:
                        throw
                            new SEFFormatException(Util.getMessage(MSG_UNEXPECTED_END));
                    case ']':
                        retval = true;
                        val = buf.toString();
                        // "@n" must come right after the reference, as in "[KEY@3]". An ordinal
                        // given twice, or one given before a reference, is rejected.
                        if (changeOrdinal) {
                            if (ref != null && ordinal == null && val.trim().length() > 0)  {
                                ordinal = val;
                                changeOrdinal = false;
                            } else {
                                throw
                                    new SEFFormatException(Util.getMessage
                                       (MSG_INVALID_REF, tmpBuf.toString())); 
                            }
                        } else {
                            if (ref==null) {
                                ref = val;
                            } else {
                                if (mandInd == null) { 
                                    mandInd = val;
                                } else {
                                                                
                                    if (repeat == null) {
                                        repeat = val;
                                    } else {
                                        throw
                                            new SEFFormatException(
                                                        Util.getMessage
                                                        (MSG_INVALID_ELEM_DECL, 
                                                                     new String[] { ref, tmpBuf.toString() }));
                                    }
                                }
                                                                        
                            }
                                                        
                        }
                        keepLooping = false;
                        ignoring = false;
                        break;
                    case '@':
                        val = buf.toString();
                        buf = new StringBuffer();
                        if (ref==null) {
                            if (changeOrdinal) {
                                throw
                                    new SEFFormatException(Util.getMessage(MSG_UNEXPECTED_AT,ref));                                    
                            } else {
                                changeOrdinal = true;
                                ref = val;
                                ignoring = false;
                            }
                        } else {
                            throw
                                new SEFFormatException(Util.getMessage(MSG_UNEXPECTED_AT,ref));    
                        }
                        break;
                    // '!' forces the usage to be mandatory, whatever M/O says.
                    case '!':
                        overrideMand = true;
                        break;
                    // A '.' anywhere in the entry marks the usage as ignored, as in "[9.KEY]".
                    // Digits typed before the '.' still go into the reference text.
                    case '.':
                        ignoreDef = true;
                        break;
                    case '[':
                        throw
                            new SEFFormatException(Util.getMessage(MSG_NESTED_BRACKET));
                    case ',': // move to next value
                        val = buf.toString();
                        buf = new StringBuffer();
                        if (changeOrdinal) {
                            if (ref != null && ordinal == null)  {
                                ordinal = val;
                                changeOrdinal = false;
                            } else {
                                throw
                                    new SEFFormatException(MSG_ILLEGAL_ORDIAL_RESET);
                            }
                        } else if (ref==null) {
                            ref = val;
                        } else if (mandInd == null) { 
                            mandInd = val;
                        } else {
                            // throw exception for too many commas.
                            if (repeat == null) {
                                repeat = val;
                            } else {
                                throw
                                    new SEFFormatException(Util.getMessage(MSG_TOO_MANY_COMMAS,ref));
                            }
                        }
                        ignoring = false;
                        break;
                    case '$':
                    case '&':
                        // do nothing
                        break;
                    // '*' drops the following characters until the next ',' or '@', so they are
                    // not part of the value.
                    case '*':
                        ignoring = true;
                        break;
                    default:
                        if (!ignoring) {
                            buf.append((char)theChar);  
                        }
                                                
                }

            }
            if (retval) {
                if (def != null) {
                    def.ref = ref;
                    if (overrideMand || (mandInd!=null && "M".equals(mandInd))) {
                        def.isManditory=true;
                    } else { 
                        def.isManditory=false; 
                    }
                    def.ignore = ignoreDef;
                                        
                    if (repeat != null) {
                        // Any repeat count starting with '>' is unbounded, so ">1" and ">" give
                        // the same result. A missing count means 1.
                        if (repeat.startsWith(">")) {
                            def.repeatCount=NodeUsage.UNLIMITED_OCCUR; 
                        } else {
                            // A non-numeric repeat or ordinal throws NumberFormatException.
                            // buildSegment turns it into a parsing error.
                            def.repeatCount=Integer.parseInt(repeat);
                        }
                    } else {
                        def.repeatCount=1;
                    }
                    if (ordinal != null)  {
                        def.ordinal=Integer.parseInt(ordinal);
                    } else {
                        def.ordinal = -1;
                    }
                }
            }
        } else { // we are not reading, go back to where we started
            defSrc.reset();
        }
        return retval;
    }

    /**
     * Builds a BuildNode from the HashMap of NodeDefinitions.
     *
     * @param segName the index into either the SegmentDefinitions or CompositeDefinitions
     * HashMap(s).
     * @param thisDefType determines which map of definitions to use (RECORD_DEF = segment,
     *                    COMPOSITE_DEF = composite)
     * @return a NodeDefinition for a Segment or Composite.
     * @exception SEFFormatException if an error occurs
     */
    public NodeDefinition buildSegment(String segName, short thisDefType, 
                                            boolean hasAltCodeSets, boolean hasType2CodeSet) 
                                                throws IOException, SEFFormatException, StorageException {
        HashMap src=null;
        // RECORD_DEF reads .SEGS and COMPOSITE_DEF reads .COMS. Any other value leaves src null and
        // returns null.
        if (thisDefType == NodeDefinition.RECORD_DEF) {
            src = _segsSet;
        } else if (thisDefType == NodeDefinition.COMPOSITE_DEF) {
            src = _compsSet;
        }
        String stype = NodeDefinition.getTypeName(thisDefType);
        NodeDefinition element = null;
        try {
            if (src != null) {
                String segDef = (String)src.get(segName);
                if (segDef == null || segDef.trim().length() == 0) {
                    throw new SEFFormatException(Util.getMessage(MSG_DEF_NOT_FOUND));                        
                }
                // expand repeated groups before reading the usages
                String workingSegDef = expandArrays(segDef);
                StringReader defSrc = new StringReader(workingSegDef);
                UsageDef def = new UsageDef();
                Vector usageTracker = new Vector();
                int pos = 1;
                boolean lastOptional = false;
                boolean lastRepeating = false;
                int ordinal = 0;                
                while(getUsageDef(defSrc, def)) {
                    // Without an explicit ordinal, the ordinal advances by one. An explicit "@n"
                    // resets the counter, and later entries count on from n.
                    if (def.ordinal == -1)  {
                        ordinal ++;
                    } else {
                        ordinal = def.ordinal;
                    }
                    boolean childHasAltCodeSets = false;
                    boolean childHasType2CodeSet = false;
                    // Alternate lookups inside a composite use the composite's ordinal in the
                    // segment as an extra key. A type-2 (segment-name) alternate always counts as
                    // an alternate.
                    if(_inComposite) {
                        childHasAltCodeSets = _segHasAltCodeSets && 
                            _codeSetIndex.hasAlternateCodeSets(_transactionSetName, 
                                  _segmentOrdinal, _elementOrdinal, ordinal) ; 
                        childHasType2CodeSet = _codeSetIndex.getSegmentAlternate
                            (_segmentName, _elementOrdinal, ordinal) !=null;
                    } else {
                        childHasAltCodeSets = _segHasAltCodeSets && 
                                _codeSetIndex.hasAlternateCodeSets(_transactionSetName, 
                                    _segmentOrdinal, ordinal) ; 
                        childHasType2CodeSet = _codeSetIndex.getSegmentAlternate
                                            (_segmentName, ordinal) !=null;
                    }
                                            
                    if(childHasType2CodeSet){
                        childHasAltCodeSets = true;    
                    }
                    // The ordinal is advanced before an ignored entry is skipped, so the ordinals
                    // of later fields still match the text.
                    if (def.ignore) continue;
                    // An optional repeating entry may not be followed by a mandatory one. The
                    // check uses the flags of the previous entry that was not skipped.
                    if (lastOptional && lastRepeating && def.isManditory) {
                        throw
                            new SEFFormatException(Util.getMessage(MSG_OPTIONAL_REPEAT_MANDITORY));
                    }
                    // Find the segment from the container
                    NodeDefinition refDef = null;
                    short refType = NodeDefinition.FIELD_DEF;
                    
                    // Shared definitions from the source holders are only reused when no alternate
                    // applies. An alternate needs a fresh definition of its own.
                    if(! childHasAltCodeSets) {
                        refDef = _buildUtil.getFromSource(def.ref, NodeDefinition.FIELD_DEF);
                    }
                    
                    boolean isComposite = false;
                    
                    if (refDef == null && !childHasAltCodeSets) {
                        refType = NodeDefinition.COMPOSITE_DEF;
                        refDef =  _buildUtil.getFromSource(def.ref, NodeDefinition.COMPOSITE_DEF);                      
                        isComposite = true;
                    }
                    if (refDef == null ) {
                        // check for composite, build it if need be
                        String rawDef = (String) _compsSet.get(def.ref);
                        if (rawDef != null) {
                            refType = NodeDefinition.COMPOSITE_DEF;
                            // These fields give buildElement its composite context. They are
                            // cleared after the nested build, so the next field is treated as a
                            // direct child of the segment.
                            _inComposite = true;
                            _elementOrdinal = ordinal;
                            _compositeName = def.ref;
                            refDef = buildSegment(def.ref, refType, 
                                        childHasAltCodeSets, childHasType2CodeSet);
                            _inComposite = false;
                            isComposite = true;
                        } else {
                            // Look for an element
                            rawDef = (String) _elemsSet.get(def.ref);
                            if (rawDef != null) {
                                refType = NodeDefinition.FIELD_DEF;
                                refDef = buildElement(def.ref, childHasAltCodeSets, childHasType2CodeSet, ordinal);
                                isComposite = false;
                            }
                        }
                    }
                        
                    if (refDef == null) {
                        throw
                            new SEFFormatException(Util.getMessage(MSG_REFD_NODE_NOT_FOUND,def.ref));
                    }
                    NodeUsage usage = null;
                        
                    int minOccur = 0;
                    boolean isLoop = false;
                    if (def.repeatCount > 1) {
                        lastRepeating = true;
                        isLoop = true;
                    } else {
                        lastRepeating = false;
                    }
                    if (def.isManditory) {
                        lastOptional = false;
                        minOccur = 1;
                    } else {
                        lastOptional = true;
                    }
                    // Plain usages refer to the shared target definition by key. Usages with
                    // alternates or overrides embed their own definition. _override is reset after
                    // every field, so it only applies to the field that set it.
                    if( ! childHasAltCodeSets && ! _override) {    
                        usage = new NodeUsage(def.ref, refType, 
                                            _buildUtil.getTarget(def.ref, refType),
                                            def.isManditory, minOccur, 
                                            def.repeatCount, isLoop);
                    } else {
                        usage = new NodeUsage(def.ref, refDef, 
                                            def.isManditory, minOccur, 
                                            def.repeatCount, isLoop);
                    }
                    
                    _override = false;
                    usage.setOrdinal(ordinal);
                                            
                    interfaces.NodeExtractor extractor = null;
                    if (isComposite) {
                        extractor = new NodeExtractorImpl.CompositeExtractor(pos);                          
                        extractor.setNodeUsage(usage);
                    } else {
                        int truePos = pos;
                        // Inside a composite, field positions start one lower than in a segment.
                        // Position 1 of a composite is extracted as index 0.
                        if (thisDefType == NodeDefinition.COMPOSITE_DEF) {
                            truePos = pos-1;
                        }
                        switch(refDef.getDataType()) {
                        // "ID" data gets the ID extractor.
                        case NodeDefinition.ID_TYPE:
                            extractor = 
                                new NodeExtractorImpl.IDNodeExtractor(truePos);
                            break;
                        default:
                            extractor = 
                                new NodeExtractorImpl.NthFieldExtractor(truePos);
                            break;
                        }      
                    }
                    usage.setExtractor(extractor);
                    // Usage names are the parent name plus a two-digit position, so N1 field 3 is
                    // "N103" and field 12 is "N112".
                    usage.setName(segName+(pos<10?"0":"")+pos);
                    usageTracker.addElement(usage);                        
                    pos++;
                        
                }
                element = new NodeDefinition(thisDefType);
                element.setFieldCheck(true);
                if (usageTracker.size() > 0) {
                    NodeUsage[] usages = new NodeUsage[usageTracker.size()];
                    usageTracker.copyInto(usages);
                    element.setNodeUsages(usages);

                    // A '+' after the last usage starts conditional rules. The remaining reader
                    // text goes to the conditional validator.
                    int nextChar = defSrc.read();
                    if (nextChar == '+') {
                        interfaces.NodeValidator validate = 
                            new NodeValidatorImpl.ConditionalValidator(defSrc);
                        element.setValidator(validate);
                    }
                }
                if(thisDefType == NodeDefinition.COMPOSITE_DEF) {
                    element.setIDCode(segName);
                }
                // Definitions built for alternates are not put in the shared target, so they never
                // replace the plain definition.
                if(!hasAltCodeSets) {
                    _buildUtil.addToTarget(segName, element);
                }
            }           
        } catch (NumberFormatException ne) {
                throw 
                    new SEFFormatException(Util.getMessage(MSG_PARSING_ERROR,stype,segName, 
                                                                ne.getLocalizedMessage()));
        } catch (SEFFormatException e) {
            e.printStackTrace();
                throw 
                    new SEFFormatException(Util.getMessage(MSG_PARSING_ERROR,stype,segName, 
                                                                e.getLocalizedMessage()));
        }
        return element;
    }

    /**
     * Records the nesting of HL segments as they appear: push() makes the next added name open a
     * new level, and pop() returns to the parent.
     */
    protected class HLTracker {
        protected Stack _stack;
        OrderedNodeContainer _root;
        OrderedNodeContainer _current;
        boolean _pushNext = false;
        
        public HLTracker() {
            _stack = new Stack();
            _current = new OrderedNodeContainer();
            _root = _current;
        }
                
        public void add(String usageName) {
            NodeUsage toAdd = new NodeUsage();
            toAdd.setName(usageName);
                        
            if (_pushNext) {
                OrderedNodeContainer tmp = new OrderedNodeContainer();
                _stack.push(_current);
                _current.addNode(toAdd, tmp);
                _current = tmp;
                _pushNext = false;
            } else {
                _current.addNode(toAdd, null);
            }
        }
                
        public void push() {
            // Each push must be used by an add before the next push.
            if (_pushNext)
                throw new RuntimeException("Assert failed: push is already true");
            _pushNext = true;
        }
                
        public boolean canPop() {
            return !_stack.isEmpty();
        }
                
        public void pop() {
            _current = (OrderedNodeContainer)_stack.pop();
        }
                
        public OrderedNodeContainer getContainer() {
            return _root;
        }
                
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            toBuffer("", buf, _root);
            return buf.toString();
        }
    }
        
    static String print(interfaces.NodeUsageContainer container) {
        StringBuffer buf = new StringBuffer();
        if (container == null) {
            return "null";
        } else {
            toBuffer("", buf, (OrderedNodeContainer)container);
            return buf.toString();
        }
    }
        
    protected static void toBuffer(String prefix, StringBuffer buf, OrderedNodeContainer container) {
        int size = container.size();
        for (int i=0;i<size;i++) {
            NodeHolder holder = container.getHolderAt(i);
            buf.append(prefix);
            buf.append(holder.getUsage().getName());
            buf.append("\n");
            OrderedNodeContainer kids = (OrderedNodeContainer)holder.getChildren();
            if (kids != null) {
                toBuffer(prefix + " ", buf, kids);
            }
        }
    }

    
    /**
     * Returns the usage definition for the segment requested. The segment
     * definition requested is the same index for the usage parsed by getUsageDef.
     *
     * @param segRef The NodeUsage key definition to parse.
     * @param pos The position (ordinal) of this item. SEF has positioning numbers
     *            so that when the SEF is being edited items can be inserted without
     *            effecting an ordinal assignement.
     * @param inc The numeric increment to place on the pos to determine the next
     *            pos number.
     * @param area The area that this usage falls under.
     * @param startLoop where this is the first usage in a loop definition yet.
     * @param loopCount the number of iterations the node repeats.
     * @return the NodeUsage to add to the current container
     */
    public NodeUsage getSegmentNodeUsage(String segRef, int pos, int inc, 
                                    int area, boolean startLoop, 
                                    int loopCount) throws IOException, 
                                    SEFFormatException, StorageException {
                
        UsageDef def = new UsageDef();

        // The segment reference is wrapped in brackets so that getUsageDef can parse it like any
        // segment entry.
        String s = "["+segRef+"]";
        Journal.log(DEBUG_LEVEL3, Journal.FFPARSER_ENVNAME, MINOR_PARSING_SEGMENT, 
            new String[] {s}, "Parsing segment definition " + s);
        if (getUsageDef(new StringReader(s), def)) { 
            // An explicit "@n" on the segment sets the running segment ordinal for this and later
            // segments.
            if (def.ordinal != -1) {
                    _segmentOrdinal = def.ordinal;
            }
                        
            // The segment is recorded for HL tracking before the ignore check, so ignored segments
            // still appear in the structure.
            if (_trackHL)
                _hlTracker.add(def.ref);
                        
            if (def.ignore) return null;
                        
            int minOccur = 0;
            if (def.isManditory) {
                minOccur = 1;
            }
            // The loop count applies only to a segment that opens a loop. Other segments use their
            // own repeat count.
            int repeatCount = loopCount;
            if (!startLoop)
                repeatCount = def.repeatCount;
            boolean isLoop = startLoop;

            NodeUsage nu = null;
            NodeDefinition nodeDef = null;    

            _segHasAltCodeSets = 
                    _codeSetIndex.hasAlternateCodeSets(_transactionSetName, 
                            _segmentOrdinal);
                    
            _segmentName = def.ref;
            
            // Segments with alternates get a private definition embedded in the usage. Others are
            // built once into the target and referenced by key.
            if( _segHasAltCodeSets ) {
                nodeDef = buildSegment(def.ref, NodeDefinition.RECORD_DEF, 
                            _segHasAltCodeSets, false);
                nu = new NodeUsage(def.ref, nodeDef, def.isManditory, 
                                        minOccur, repeatCount, isLoop);                
            } else {
                nodeDef = _buildUtil.getFromSource(def.ref, 
                                NodeDefinition.RECORD_DEF);
                if (nodeDef == null) {            
                    buildSegment(def.ref, NodeDefinition.RECORD_DEF, 
                            _segHasAltCodeSets, false);
                }
                nu = new NodeUsage(def.ref, NodeDefinition.RECORD_DEF,
                        _buildUtil.getTarget(def.ref, NodeDefinition.RECORD_DEF), 
                        def.isManditory, minOccur, repeatCount, isLoop);  
            }
            nu.setArea(area);
            nu.setPosition(pos);
            nu.setOrdinal(_segmentOrdinal);
                        
            if(nu.getName().equals("ISA")) debug = true;
            // Descriptions are first resolved at the document location, then at the segment's own
            // location.
            setLocalDescription(nu, TextInfo.SETS, _loc, nu.getLocalDescription(), false);
                        
            ChangedLocation l2 = new ChangedLocation(nu.getName());
            setLocalDescription(nu, TextInfo.SEGS, l2);
            debug = false;
            return nu; 
        } else return null;
    }
        
    boolean debug = false;
        
    public void setLocalDescription(NodeUsage usage, int type, ChangedLocation loc) {
        setLocalDescription(usage, type, loc, usage.getLocalDescription(), true);
    }
        
    public void setLocalDescription(NodeUsage usage, int type, ChangedLocation loc, LocalDescription desc, boolean recurse){
        // The location is set to this usage's ordinal before the lookup. Each level pushes before
        // its children and pops after, so the location depth always matches the nesting.
        loc.setValue(usage.getOrdinal());
        String tmp = _textInfo.getInfo(loc, desc.getLocalDescription(), type);
        if (tmp != null) {
            desc.setLocalDescription(tmp);
        }
        try {
            NodeDefinition def = usage.getRelatedNode();
            NodeUsage[] fields = def.getNodeUsages();
            if (fields != null) {
                loc.push();

                for (int i=0;i<fields.length;i++) {
                    LocalDescription fieldDesc = desc.getDescriptionFor(fields[i].getName());
                    loc.setValue(fields[i].getOrdinal());
                    int subType = TextInfo.ELMS;
                    if (fields[i].getType()==NodeDefinition.COMPOSITE_DEF) {
                        subType = TextInfo.COMS;
                        try {
                            NodeDefinition compDef = fields[i].getRelatedNode();
                            NodeUsage[] subFields = compDef.getNodeUsages();
                            if (subFields != null) {
                                loc.push();

                                for (int j=0;j<subFields.length;j++) {
                                    loc.setValue(subFields[j].getOrdinal());
                                    LocalDescription subFieldDesc = 
                                        fieldDesc.getDescriptionFor(subFields[j].getName());
                                                                        
                                    tmp = _textInfo.getInfo(loc, subFieldDesc.getLocalDescription(), type);
                                    if (tmp != null) {
                                        subFieldDesc.setLocalDescription(tmp);
                                    }
                                                                        
                                    // Recursion goes only one level down. Each recursive call
                                    // passes recurse=false.
                                    if (recurse) {
                                        ChangedLocation loc3 = 
                                            new ChangedLocation(subFields[j].getKey());
                                        setLocalDescription(subFields[j], TextInfo.ELMS, loc3, subFieldDesc, false);
                                    }
                                }
                                loc.pop();
                            }
                        } catch (StorageException se) {
                            // the composite's descriptions are left unchanged
                        }
                    }
                    tmp = _textInfo.getInfo(loc, fieldDesc.getLocalDescription(), type);
                    if (tmp != null) {
                        fieldDesc.setLocalDescription(tmp);
                    }
                                                                

                    if (recurse) {
                        ChangedLocation loc2 = 
                            new ChangedLocation(fields[i].getKey());
                        setLocalDescription(fields[i], subType, loc2, fieldDesc, false);
                    }
                }
                loc.pop();
            }
        } catch(StorageException se) {
            // the field descriptions are left unchanged
        }
    }
        
    /**
     * Builds the document definition for one transaction set.
     *
     * @param docName the name of the transaction set
     * @param docDef the SEF definition of the transaction set
     * @return the built DocumentDefinition
     * @throws SEFFormatException if the definition cannot be parsed
     */
    public DocumentDefinition buildDocument(String docName, String docDef) 
                                                    throws IOException, SEFFormatException, StorageException {

        try {
                        
            boolean isEnv = false;

            boolean allowUndefData = true;

            // The segment ordinal is per document. With an envelope it starts negative by the
            // number of added envelope segments, so the first real segment inside the envelope
            // still counts as 1. For example, with 2 added segments it starts at -2.
            _transactionSetName = docName;
            _segmentOrdinal = 0;           
            _hlTracker = null;
            _trackHL = false;
            if (_envelope) {
                // Envelope wrapping needs the standard taken from the definition. Without it, no
                // envelope can be built.
                String std = sefConfig.getStandard(docDef);
                if (std == null) {
                    throw new SEFFormatException(Util.getMessage(MSG_NO_ENV_INFO));
                } else {
                    docDef = sefConfig.wrapDefinition(std, _version, docDef);
                                        
                    sefConfig.getAdditionalDefinitions(std, _version, this);
                    allowUndefData = sefConfig.allowUndefData(std);
                    _segmentOrdinal = sefConfig.additionalSegs(std,_version)*-1;
                }
            }
                        
            int c = -1;
            DocumentDefinition thisDoc = 
                new DocumentDefinition(Namespace.current(), null, NSName.create(_schemaName));
            // The text location is pushed once for the document. Segment descriptions are then
            // resolved one level below it.
            _loc = _textInfo.writeDocDetails(docName, thisDoc);
            _loc.push();

            thisDoc.setAreaNames(DOCUMENT_AREAS);        

            thisDoc.setRecordParser(new EDIRecordParser());
            CharArrayWriter buf = new CharArrayWriter();
            int pos=0;
            int inc=10;
            int area=0;
            Stack containerStack = new Stack();            
            OrderedNodeContainer currentContainer = new OrderedNodeContainer();
                        
            OrderedNodeContainer rootContainer = currentContainer;
            NodeUsage lastUsage = null;
            boolean startLoop = false;
            boolean inSegment = false;
            boolean loopDefined = false;            
            int loopCount = 1;
            int x=0;
            int len=docDef.length();
            boolean alterNext = false;

            boolean ignore = false;
            int loopDepth = 0;
                        
            // This is computed per document, because alternate code sets are indexed by
            // transaction set name.
            _tSetHasAltCodeList = _codeSetIndex.hasAlternateCodeSets(docName);
            boolean changeOrdinal = false;
            
            // Single pass over the transaction-set text. Outside brackets each character is a
            // control token: '+' sets the position increment, ':' sets a loop count, '*' makes the
            // next segment optional, '^' moves to the next area, '?' returns to area 0, and '{'
            // and '}' open and close loops. Characters inside '[' ... ']' are collected in buf and
            // parsed as one segment usage when ']' is reached.
            while(x<len) {
                c=docDef.charAt(x);
                // An '@' seen outside a segment marks the text collected before the next '{' as an
                // explicit group ordinal. It only has an effect when _countGroupsAsOrdinal is set.
                if (! inSegment && c == '@')
                    changeOrdinal = true;
                switch (c) {
                case '+' : int j;
                    // The increment is the run of digits right after '+'. For "+20[N1]" inc
                    // becomes 20, and x is moved back to the last digit so the loop's x+1 lands on
                    // '['.
                    for (j=x+1;j<len && Character.isDigit(docDef.charAt(j)) ;j++) ;
                    inc=(Integer.parseInt(docDef.substring(x + 1,j)));
                    x=j-1;
                    buf.reset();
                    break;
                case ':' : int y;
                // A loop count is only read when ':' is followed by other text before the next
                // '['. For ":>1[" the loop count is unbounded, and for ":5+10[" it is 5. Any
                // '+' suffix is left for the '+' case to read, because x is set to just before
                // '['.
                if ((y=docDef.indexOf('[',x))!=x+1 && y>=0) {
                    int z = -1;
                    String ws = docDef.substring(x+1,y);
                    if ((z=ws.indexOf('+'))>=0) {
                        ws = ws.substring(0,z);
                    }
                    x=y-1;
                    // A leading '>' means unbounded, the same convention getUsageDef uses for
                    // repeat counts.
                    if (ws.charAt(0) == '>') {
                        loopCount = NodeUsage.UNLIMITED_OCCUR;
                    }
                    else {
                        loopCount=(Integer.parseInt(ws));
                    }
                    if (buf.size() > 0) {
                    }
                    buf.reset();
                }
                break;
                case '*' : if (inSegment) {
                    buf.write(c);
                } else {
                    alterNext = true;
                }
                break;

                // An area change is not allowed inside a segment. It resets the position numbering
                // to 0 with a step of 10 for the new area.
                case '^' : if (inSegment) {
                    throw new SEFFormatException(Util.getMessage(MSG_BAD_CAROT));
                }
                pos=0;
                inc=10;
                area++;
                buf.reset();
                break;
                case '?' : area=0; break;
                // Every '[' advances the segment ordinal before nesting is checked. The ordinal is
                // the key used for alternate code set lookups, so its value has to follow the
                // order of the text exactly.
                case '[' : _segmentOrdinal ++;
                if (inSegment) {
                    throw new SEFFormatException(Util.getMessage(MSG_NESTED_SEGMENTS));
                }
                // Positions grow by the current increment. With the default inc of 10, the first
                // three segments of an area get positions 10, 20 and 30.
                pos+=inc;
                inSegment = true;
                buf.reset();
                changeOrdinal = false;
                break;
                case ']' : if (inSegment) {inSegment = false;
                // While a skipped loop is being passed over, its segments are not built. HL
                // tracking still records them, so the recorded HL structure matches the text.
                if (ignore) {
                    if (_trackHL) {
                        UsageDef def = new UsageDef();
                        if (getUsageDef(new StringReader("["+buf.toString()+"]"), def)) {
                            _hlTracker.add(def.ref);
                        }
                    }                                                        
                    buf.reset();
                } else {
                    NodeUsage parseSegment = getSegmentNodeUsage(buf.toString(), 
                                                                    pos, inc, area, 
                                                                    startLoop,
                                                                    loopCount);
                    // A null usage means the segment was marked to be ignored. If that segment
                    // opens a loop, the whole loop is skipped until its matching '}'.
                    if( parseSegment == null) {
                        //skip this segment if the startLoop is true.
                        if (startLoop) {
                            ignore = true;
                            loopDepth = 0;
                        }
                        buf.reset();
                        break;
                    } else {
                        // The first HL segment starts HL structure tracking. A second start while
                        // tracking is still active is treated as a broken structure.
                        if(parseSegment.getName().equals("HL") && _hlTracker == null) {
                            if (_trackHL)
                                throw new RuntimeException("track HL true at next hl!");
                            _hlTracker = new HLTracker();
                            _trackHL = true;
                        }                                 
                                                
                        if (Config.indentLSSegment() && 
                            parseSegment.getName().equals("LS")) {
                        }
                                                
                        boolean isStart = false;
                        // A '*' before the segment makes this one usage optional, whatever its own
                        // M/O flag says.
                        if(alterNext) {
                            parseSegment.setManditory(false);
                            alterNext = false;
                        }
                        String key = parseSegment.getKey();
                        // Envelope and document boundaries come from sefConfig by segment key.
                        // Once an envelope start has been seen, document start and end checks are
                        // skipped for the rest of this document.
                        if (sefConfig.isEnvelopeStart(key)) {
                            isEnv = true;
                            thisDoc.allowUndefinedData(allowUndefData);
                        } else if (sefConfig.isEnvelopeEnd(key) && isEnv) {
                            parseSegment.setDocEnd(true);
                        } else if (sefConfig.isDocumentStart(key) && !isEnv) {
                            parseSegment.setDocStart(true);
                            // Only non-big documents nest everything after a document-start
                            // segment under that segment.
                            if (!_isBig) {
                                isStart = true; 
                            }
                            // When a new document start is seen and a previous one is still open,
                            // the open container is closed first. Without this, consecutive
                            // documents would nest inside one another.
                            if(_startedADoc && containerStack.size() > 0
                                        && ! _isBig) {
                                currentContainer = (OrderedNodeContainer) containerStack.pop();
                            }
                            _startedADoc = true;
                        } else if (sefConfig.isDocumentEnd(key) && !isEnv) {
                            parseSegment.setDocEnd(true);
                        }                                        
                                                
                        if (isStart) {                                                            
                            OrderedNodeContainer tmp = new OrderedNodeContainer();
                            currentContainer.addNode(parseSegment, tmp);
                            containerStack.push(currentContainer);
                            currentContainer = tmp;
                            startLoop=false;
                        } else {
                            loopCount=1;
                            // loopDefined means the previous segment opened a loop. This segment
                            // becomes that loop's child container, and later segments are added
                            // inside it until '}'.
                            if (loopDefined) {
                                OrderedNodeContainer tmp = currentContainer.addAsChild(parseSegment); 
                                containerStack.push(currentContainer);
                                currentContainer = tmp;
                                loopDefined = false;
                            } else {
                                currentContainer.size();
                                currentContainer.addNode(parseSegment, null);
                            }                                               
                            // The first segment inside '{' is the loop's leading segment. For
                            // non-big documents the following segments nest under it. Big
                            // documents keep the loop flat.
                            if (startLoop) {        
                                // do one extra dive into the container 
                                // for generated documents
                                if (_isBig) {
                                    loopDefined = false; startLoop=false;
                                }
                                else {
                                    loopDefined = true; startLoop=false;
                                }
                            }
                        }
                                                
                                                
                        // The LE segment ends the LS-indented region, so any pending usage is
                        // flushed and the loop flag is cleared.
                        if (Config.indentLSSegment() && 
                            parseSegment.getName().equals("LE")) {
                            if (lastUsage != null) {
                                currentContainer.addNode(lastUsage, null);
                                lastUsage = null;
                            }
                            if (loopDefined) {
                                loopDefined = false;
                            }
                        }
                        buf.reset();
                    }
                }

                } else {
                    throw
                                                new SEFFormatException(Util.getMessage(MSG_UNMATCHED_BRACKET));
                }
                break;
                case '{' : if (_trackHL) {
                    _hlTracker.push();
                }
                // Inside a skipped loop, braces are only counted so that the matching '}' can be
                // found.
                if (ignore) {
                    loopDepth++;
                } else if (startLoop) {
                    throw
                                                                new SEFFormatException(Util.getMessage(MSG_ANON_LOOPS));
                } else if (inSegment) {
                    throw
                                                                new SEFFormatException(Util.getMessage(MSG_BAD_CURLY_BRACE));
                } else {
                    // Start the loop recording
                    startLoop = true;
                }
                // With group counting on, each '{' either takes an explicit "@n" ordinal from the
                // text before it or advances the ordinal by one. This keeps the ordinals in line
                // with how alternate code sets count groups.
                if (_countGroupsAsOrdinal) {
                    if (changeOrdinal) {
                        String tmp = buf.toString();
                        int index = tmp.indexOf('@');
                        if (index == 0) {
                            tmp = tmp.substring(1);
                            _segmentOrdinal = Integer.parseInt(tmp);
                        }
                        changeOrdinal = false;
                    } else {
                        _segmentOrdinal ++;
                    }
                }
                buf.reset();
                break;
                // Closing a brace also leaves the current HL level. With nothing left to pop, the
                // HL structure is over and tracking stops.
                case '}' : if (_trackHL) {
                    if (_hlTracker.canPop()) {
                        _hlTracker.pop();
                    } else { 
                        // the HL must have ended
                        _trackHL = false;
                    }
                }

                // When depth 0 is reached, the closing brace ends the skipped loop and normal
                // building resumes.
                if (ignore) {
                    if (loopDepth == 0) {
                        ignore = false;
                        startLoop = false;
                    } else {
                        loopDepth --;
                    }
                } else if (startLoop) {
                    startLoop=false;
                } else if (inSegment) {
                    throw
                                                                new SEFFormatException(Util.getMessage(MSG_BAD_CLOSE_BRACE));                                    
                } else {
                    if (lastUsage != null) {
                        currentContainer.addNode(lastUsage, null);
                        lastUsage = null;
                    }

                    // A loop whose leading segment was the last one added has no container pushed
                    // yet, so there is nothing to pop. Otherwise the loop's container is popped,
                    // except for big documents, which never push.
                    if (loopDefined) {
                        loopDefined = false;
                    } else if (!_isBig) {
                        currentContainer = 
                            (OrderedNodeContainer) containerStack.pop();
                    }

                }
                buf.reset();
                break;
                default  : buf.write(c); break;
                }
                x=x+1;
            }
            if (lastUsage != null) {
                currentContainer.addNode(lastUsage, null);
            }
            // Repeat-segment merging only runs when an HL structure was recorded, because that
            // structure gives the merge order.
            if (_hlTracker != null) {
                cleanSegments(currentContainer);
            }
            
            thisDoc.setDelimiterExtractorContainer(DelimiterExtractorContainer.getEDIExtractor());
            thisDoc.setNodeUsageContainer(rootContainer);
            thisDoc.setRecordIdentifier(new DefaultRecordIdentifier());
                        
            return thisDoc;
        }
        catch (Exception e) {
            throw
                new SEFFormatException(Util.getMessage(MSG_UNABLE_TO_PARSE, 
                                                            new Object[] {docName, e.getMessage()}));
        }
    }      

    /**
     * Here we remove consecutive segments of the same type. 
     * These will be repeat segments.
     *
     * @param container the container where extra segments will be removed.
     */
    public void cleanSegments(OrderedNodeContainer container) throws Exception {
        // Merging works from the end toward the start, so removals do not shift positions that
        // have not been visited yet. Children are cleaned before their parents are compared.
        if (container == null) return;
        int size = container.size();

        // we start at the end and move to the start

        int theEnd = size-1; // the end pos
        NodeUsage lastNode = container.getUsageAt(theEnd);
        OrderedNodeContainer kids = (OrderedNodeContainer) 
                    container.getChildrenAt(theEnd);
        cleanSegments(kids);
                
        theEnd--;

        int mergeStart = -1;
        int mergeEnd = -1;
        boolean merging = false;

        for (int i=theEnd;i>=0;i--) {
            NodeUsage thisNode = container.getUsageAt(i);
            kids = (OrderedNodeContainer) container.getChildrenAt(i);
            cleanSegments(kids);
                        
            // Runs of neighbouring usages with the same key are merged, unless the usage occurs at
            // most once. For keys A,B,B,B,C, the three Bs become one usage.
            if (thisNode.getKey().equals(lastNode.getKey()) 
                        && thisNode.getMaxOccur() != 1) {
                // we found the start of a merge segment. Track starts and stops
                if (!merging) {
                    mergeEnd = i+1;
                    merging = true;
                }
                mergeStart = i;
            } else { 
                // we found the end of a segment merge
                if (merging) {
                    mergeKids(container, mergeStart, mergeEnd, 
                                        _hlTracker!=null?_hlTracker.getContainer():null);
                    merging = false;
                }
            }
            lastNode = thisNode;
        }
        if (merging) {
            mergeKids(container, mergeStart, mergeEnd, 
                            _hlTracker!=null?_hlTracker.getContainer():null);
        }
    }
        
    /**
     * Here we merge the children into one
     *
     * @param container the container where extra segments will be removed.
     * @param startMerge the start position of the merge.
     * @param endMerge the end position of the merge.
     * @param order the container giving the order of merged children.
     */
    public void mergeKids(OrderedNodeContainer container, int startMerge, 
            int endMerge, OrderedNodeContainer order) throws Exception {
                
        // Works from endMerge toward startMerge, folding each usage and its children into the one
        // before it. The single merged holder is put back at startMerge.
        NodeHolder current = container.getHolderAt(startMerge);
        NodeHolder last    = container.getHolderAt(endMerge);
                
        // remove unused nodes
                
        container.removeNode(endMerge);            
        for (int i=endMerge-1;i>=startMerge;i--) {
            current = container.getHolderAt(i);
                        
            NodeUsage merged = mergeUsage(current.getUsage(), last.getUsage());
            current.setUsage(merged);
                        
            current.setChildren
                (mergeContainers(last.getChildren(), 
                                 current.getChildren(), order));
                        
            container.removeNode(i);                    
            last = current;
        } 
        container.addNode(last, startMerge);                
    }
        
    /**
     * Merge two containers into one.
     */
    private interfaces.NodeUsageContainer 
            mergeContainers(interfaces.NodeUsageContainer c1, 
                       interfaces.NodeUsageContainer c2,
                       OrderedNodeContainer order) throws Exception {
        interfaces.NodeUsageContainer retval = null;
        // If only one side has children, that side is used. If both do but there is no order
        // guide, the result is null.
        if (c1 != null && c2 == null) {
            // 1 is dominate
            retval = c1;
        } else if (c1 == null && c2 != null) {
            // 2 is dominate
            retval = c2;
        } else if (c1 != null && c2 != null && order != null){
            // Both exist, find a conflict resolution strategy
            retval = doMerge(c1, c2,order);
        }
        return retval;
    }
        
    // doMerge will do the conflict resolution strategy
    private interfaces.NodeUsageContainer 
            doMerge(interfaces.NodeUsageContainer c1, 
                        interfaces.NodeUsageContainer c2,
                        OrderedNodeContainer guide) throws Exception {
        OrderedNodeContainer retval = new OrderedNodeContainer();
        interfaces.NodeUsageIterator it1 = c1.getNodeUsageIterator();
        interfaces.NodeUsageIterator it2 = c2.getNodeUsageIterator();
        
        // The HL structure decides the order of the merged children. A key found in neither
        // container is dropped.
        int size = guide.size();
        for (int i=0;i<size;i++) {
            NodeHolder guideHolder = guide.getHolderAt(i);
            String key = guideHolder.getUsage().getName();

            NodeUsage targetUsage = null;
            interfaces.NodeUsageContainer targetKids = null;
            NodeUsage use1 = null;
            interfaces.NodeUsageContainer kids1 = null;
            NodeUsage use2 = null;
            interfaces.NodeUsageContainer kids2 = null;
                        
            if (it1.isAllowed(key)) {
                use1 = it1.getNodeUsage();
                kids1 = it1.getChildContainer();
            }
            if (it2.isAllowed(key)) {
                use2 = it2.getNodeUsage();
                kids2 = it2.getChildContainer();
            }
                        
            if (use1 == null) {
                targetUsage = use2;
                targetKids = kids2;
            } else if (use2 == null) {
                targetUsage = use1;
                targetKids = kids1;
            } else {
                targetKids = mergeContainers(kids1, kids2, 
                                (OrderedNodeContainer)guideHolder.getChildren());
                targetUsage = mergeUsage(use1, use2);
            }
            if (targetUsage != null) {
                retval.addNode(targetUsage, targetKids);
            }
        }
        return retval;
    }
        
    // a dominant/subordinate strategy
    protected static NodeUsage mergeUsage(NodeUsage usage1, NodeUsage usage2) throws Exception {
        NodeUsage retval = usage1;

        NodeUsage target = null;
        NodeUsage source = null;

        // Which one to merge into? 
        // Note where both are non-refs and first's precedence is assumed.
        if (!usage1.isReference()) {
            target = usage1;
            source = usage2;
        } else if (!usage2.isReference()) {
            target = usage2;
            source = usage1;
        }
        if (target != null) {
            retval = target;
            NodeDefinition defTarget = target.getRelatedNode();
            NodeDefinition defSource = source.getRelatedNode();
                        
            // make the target more like the source
                        
            switch (target.getType()) {
            case NodeDefinition.COMPOSITE_DEF:
            case NodeDefinition.RECORD_DEF: // segment
                NodeUsage[] targetKids = defTarget.getNodeUsages();
                NodeUsage[] sourceKids = defSource.getNodeUsages();
                if (targetKids != null && targetKids.length > 0 ) {
                    // Children are merged pairwise only when both sides have the same number of
                    // children.
                    if (sourceKids != null &&
                            (sourceKids.length == targetKids.length)) {
                        for (int i=0;i<targetKids.length;i++) {
                            targetKids[i] = mergeUsage(targetKids[i], 
                                                       sourceKids[i]);
                        }
                    }
                }
                break;
            case NodeDefinition.FIELD_DEF: // element
                interfaces.NodeValidator targetValidator = defTarget.getValidator();
                interfaces.NodeValidator sourceValidator = defSource.getValidator();
            
                // Choice validators are combined. A missing validator on the target takes the
                // source's validator.
                if (targetValidator == null) {
                    targetValidator = sourceValidator;
                    defTarget.setValidator(targetValidator);
                } else if (sourceValidator != null && 
                                        targetValidator instanceof NodeValidatorImpl.EDIChoiceValidator &&
                                        sourceValidator instanceof NodeValidatorImpl.EDIChoiceValidator) {
                    // add something
                    ((NodeValidatorImpl.EDIChoiceValidator)targetValidator).
                                add((NodeValidatorImpl.EDIChoiceValidator)sourceValidator);
                }
                break;
            }
        }
        return retval;
    }
        
    protected static HashMap buildMap(interfaces.NodeUsageContainer nuc) {
        HashMap retval = new HashMap();
        interfaces.NodeContainerIterator nci = nuc.getContainerIterator();
        while (nci.next()) {
            NodeUsage node = nci.getNodeUsage();
            interfaces.NodeUsageContainer kids = nci.getChildContainer();
            NodeHolder holder = new NodeHolder(node, kids);
            retval.put(node.getName(), holder);
        }
        return retval;
    }
                        

    /**
     * Builds all the DocumentDefinitions for  each of the definition in the
     * underlying _setsSet.
     */
    public int buildDocuments()
        throws IOException, SEFFormatException, StorageException {
        int count=0;
                
        if (_setsSet != null) {
            Iterator it =_setsSet.keySet().iterator();
            while(it.hasNext()) {
                count++;

                String docName = (String)it.next();
                String docDef = (String) _setsSet.get(docName);
                Journal.log(DEBUG_LEVEL2, Journal.FFPARSER_ENVNAME, MINOR_START_BUILD_DOC, new String[] {docName}, 
                    "Building: " + docName);
                DocumentDefinition thisDoc = buildDocument(docName, docDef);
                Journal.log(DEBUG_LEVEL2, Journal.FFPARSER_ENVNAME, MINOR_FINISH_BUILD_DOC, new String[] {docName}, 
                    docDef + ": Built");
                // _doc keeps only the last document built. save writes only that one.
                _doc = thisDoc;
                }
        }
        return count;           
    }

    
    /**
     * Walks all entries of a HashMap. Usage is maintenance/debug only.
     *
     * @param map the HashMap to walk
     */
    public static void printHashMap(HashMap map) {

        if (map != null) {
            Iterator keyIterator = map.keySet().iterator();
            while(keyIterator.hasNext()) {
                keyIterator.next();
            }
        }
    }

    /**
     * Walks the entries of an IData. Usage is maintenance/debug only.
     *
     * @param toPrint the IData to walk
     */
    public static void printIData(IData toPrint) {
        if(toPrint != null) {
            IDataCursor cur = toPrint.getCursor();
            while(cur.next()) {
            }
        }
    }
        
    /**
     * Returns the keys for an IData. 
     *
     * @param id the IData to find the keys from
     * @return a String array that contains the keys
     */
    public static String[] getKeys(IData id) {
        if (id == null) {return null;}
                
        IDataCursor hc = null;
        // Cursor creation and destruction are synchronized on the IData. Reading the keys between
        // them is not synchronized.
        synchronized (id) {
            hc = id.getCursor(); 
        }
        Vector v = new Vector();
        if (hc.first()) {
            do {
                v.addElement(hc.getKey());
            } while (hc.next());
        }
        String[] sa = new String[v.size()];
        v.copyInto(sa);

        synchronized (id) {
            hc.destroy(); 
        }
        return sa;
    }
                
    /**
     * Copies entries into target, creating it if it is null. A null source leaves target as it
     * was.
     */
    HashMap copy(HashMap src, HashMap target) {
        HashMap retval = target;
        if (src != null) {
            if (retval == null) {
                retval = new HashMap();
            }
            retval.putAll(src);
        }
        return retval;
    } 
                
    public void copyInto(BuildRec target) {
        target._segsSet = copy(_segsSet, target._segsSet);    
        target._compsSet = copy(_compsSet, target._compsSet);    
        target._elemsSet = copy(_elemsSet , target._elemsSet);      
        target._codesSet = copy(_codesSet, target._codesSet);      
    } 
                
    public static final String USAGE = "SEF_FILE DICTIONARY SCHEMA PACKAGE [sets=SET,...] [envelope=true]"
        + " [big=true] [version=VERSION] [sources=DICTIONARY,...] [overwrite=true]";

    /**
     * The command-line build, after the start's set-up: builds the sets of the SEF file (all of
     * them when none are named) into the existing dictionary and the schema, and saves both in
     * the package.
     */
    public static void main(String[] args) throws Exception {
        String[] requestedSets = null;
        FlatFile.init();
        List names = new ArrayList();
        Properties options = FlatFile.options(args, names);
        if (names.size() != 4) {
            System.err.println("usage: BuildRec " + USAGE);
            return;
        }
        if (options.getProperty("sets") != null) {
            requestedSets = options.getProperty("sets").split(",");
        }
        String sources = options.getProperty("sources");
        BuildRec rec;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream((String) names.get(0)), "UTF-8"))) {
            rec = new BuildRec(br, requestedSets, "true".equals(options.getProperty("envelope")),
                "true".equals(options.getProperty("big")), (String) names.get(1),
                sources == null ? null : sources.split(","), "true".equals(options.getProperty("overwrite")),
                (String) names.get(2), options.getProperty("version"));
        }
        rec.save((String) names.get(3));
    }

    public static short getDataType(String typeDef) {

        // Codes not listed here get UNDEFINED_TYPE.
        short dataType = NodeDefinition.UNDEFINED_TYPE;


        if("ID".equals(typeDef)) {
            dataType = NodeDefinition.ID_TYPE;
        }else if("AN".equals(typeDef)) {
            dataType = NodeDefinition.ALPHA_NUM_TYPE;
        }else if("A".equals(typeDef)) {
            dataType = NodeDefinition.ALPHA_TYPE;
        }else if( "DT".equals(typeDef)) {
            dataType = NodeDefinition.DATE_TYPE;
        }else if("TM".equals(typeDef)) {
            dataType = NodeDefinition.TIME_TYPE;
        }else if("R".equals(typeDef)) {
            dataType = NodeDefinition.R_TYPE;
        }else if("B".equals(typeDef)) {
            dataType = NodeDefinition.B_TYPE;
        }else if("N".equals(typeDef)) {
            dataType = NodeDefinition.NUM_TYPE;
        }else if("N0".equals(typeDef)) {
            dataType = NodeDefinition.NUM0_TYPE;
        }else if("N1".equals(typeDef)) {
            dataType = NodeDefinition.NUM1_TYPE;
        }else if("N2".equals(typeDef)) {
            dataType = NodeDefinition.NUM2_TYPE;
        }else if("N3".equals(typeDef)) {
            dataType = NodeDefinition.NUM3_TYPE;
        }else if("N4".equals(typeDef)) {
            dataType = NodeDefinition.NUM4_TYPE;
        }else if("N5".equals(typeDef)) {
            dataType = NodeDefinition.NUM5_TYPE;
        }else if("N6".equals(typeDef)) {
            dataType = NodeDefinition.NUM6_TYPE;
        }else if("N7".equals(typeDef)) {
            dataType = NodeDefinition.NUM7_TYPE;
        }else if("N8".equals(typeDef)) {
            dataType = NodeDefinition.NUM8_TYPE;
        }else if("N9".equals(typeDef)) {
            dataType = NodeDefinition.NUM9_TYPE;
        }
        return dataType;
    }
}
