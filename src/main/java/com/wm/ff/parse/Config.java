package com.wm.ff.parse;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.PackageState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Configuration class for the EDIParser.  Used for obtaining configuration
 * information such as the threshold for a file that is considered a big
 * document and whether the DTD documentation should be formatted or not.
 *
 */ 
public class Config {

   public static final String NO_ID_LIKE_4_6_KEY = "recWithNoIDLike46";
   public static final String DEFAULT_NO_ID_VALUE = "false";

   public static final String EXTRACTORS_LIKE_4_6 = "extractorsLike46";

   public static final String INDENT_LS_SEGMENTS = "indentLSsegments";

   public static final String USE_ALTERNATE_CODE_SETS = "useAlternateCodeSets";

   public static final String ALWAYS_SORT_FIELDS = "alwaysSortFields";

   public static final String DEFAULT_INDENT_LS_VALUE = "true";

   public static final String DEFAULT_ALWAYS_SORT_FIELDS_VALUE = "false";

   public static final String DEFAULT_USE_ALTERNATE_CODE_SETS_VALUE = "true";

   public static final String DISABLE_BYTE_PARSING = "disableByteOrientedParsing";
   
   public static final String READABLE_DELIMITER_REPORTING = "useReadableDelimiterReporting";

   public static final String DONT_TRIM_CONTROL_CHARACTERS = "dontTrimControlCharacters";

   public static final String ALLOW_SUBFIELD_DELIM_IN_NONCOMPOSITE = "allowSubfieldDelimiterInNonCompositeField";

   public static final String UNMAPPABLE_ACTION = "unmappableCharAction";

   public static final String REPLACEMENT_CHAR = "replaceWith";

   public static final String DEFAULT_REPLACEMENT_CHAR = "?";

   /**
    * -1 until the WmEDI properties file or setBigDocThreshold supplies a value.
    */
   protected static int _bigDocThreshold = -1;
   protected static Properties _propsTemp;
   protected static ConcurrentHashMap<String, String> _props;

   protected static boolean _doFormat;

   protected static boolean _useAlternateName;

   protected static boolean _noid46Compatible;

   protected static boolean _46extractors;

   protected static boolean _indentLSseg;

   /**
    * Default until loadProps reads REPLACEMENT_CHAR from the config file.
    */
   protected static char _replaceWith = (char) Util.getChar(DEFAULT_REPLACEMENT_CHAR);

   protected static String _unmappableAction;

   protected static boolean _useAlternateCodeSets;

   protected static boolean _alwaysSortFields;

   protected static boolean _use46CodeBehavior;

   protected static boolean _enableByteOrientedParsing;

   protected static boolean _useReadableDelimiters;

   protected static String _displayCRLF;

   private static boolean _spacePadJustifies;

   private static boolean _dontTrimControl;

   private static boolean _allowSubfieldDelimiterInNonCompositeField;

   /**
    * set the threshold for what is considered a big document
    *
    * @param size - the size of the file or document being parsed
    */
   public static void setBigDocThreshold(int size) {
     _bigDocThreshold = size;
   }

   /**
    * get the threshold for what is considered a big document
    *
    * @return the threshold size
    */
   public static int getBigDocThreshold() {
      return(_bigDocThreshold);
   }


   public static void init(File config) 
   {
      // Every call starts from an empty property set, so values from an earlier init do not carry
      // over.
      _propsTemp = new Properties();
      try {
         if (config.exists()) 
         {
            try (FileInputStream fin = new FileInputStream(config)) {
            _propsTemp.load(fin);
            }
         }
      }
      catch(IOException ioe) 
      {
         ioe.printStackTrace();
      }

      // loadProps runs even when the file is missing or unreadable, so every flag not read
      // takes its default.
      loadProps();

      // shared configuration map built from the loaded properties
      _props = new ConcurrentHashMap<String, String>((java.util.Map) _propsTemp);

      try  {
	    // The threshold is read from this file only when the WmEDI package exists and is enabled;
	    // otherwise it stays as before.
	    com.wm.app.b2b.server.Package pkg = PackageManager.getPackage("WmEDI");
            if (pkg != null) {
               PackageState pstate = pkg.getState();
               if (pstate.isEnabled()) {
                  Properties props = new Properties();
                  File f = new File("packages/WmEDI/config/properties.cnf");
                  if (f.exists()) {
                     try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
                        props.load(in);
                     }
                     String tmp = props.getProperty("EDIBigDocThreshold", null);
                     if (tmp != null) {
                        // A non-numeric value throws NumberFormatException, which the Throwable
                        // catch reports, skipping the formatting and alternate-name settings too.
                        setBigDocThreshold(Integer.parseInt(tmp));
                     }
                  }
               }
            }

         String tmp = 
            getProperty("enableFormatting", 
                        "true");
  
         // Any value except "false" in any case turns formatting on.
         if("false".equalsIgnoreCase(tmp)) {
	    _doFormat = false;
         }
         else {
            _doFormat = true;
         }
         
         String usealtname = 
            getProperty("useAlternateNameForSegments", "false");
  
         // Only a value other than "false" turns alternate names on.
         if ("false".equalsIgnoreCase(usealtname)) {
            _useAlternateName = false;
         }
         else {
            _useAlternateName = true;
         }
      }
      catch(Throwable t) {
         t.printStackTrace();
      }

   }

   /**
    * get the value of a propery from some config or external file and return
    * the value of that property.
    *
    */
   public static String getProperty(String prop, String defVal) {
      if (prop == null) {
         return null;
      }

      // Throws NullPointerException if init has not built _props yet.
      String val = _props.get(prop);
      return (val == null) ? defVal : val;
   }

   /**
    * Get the default value for whether formatting should be done on the
    * output of DTD Documentation service.
    *
    */
   public static boolean doFormat() {
      return(_doFormat);
   }

   /**
    * Get the default value for when to use an alternate code set
    * or not.  This just sets the default value for the generator.
    *
    * @return true if the default is that alternate code set parsing should
    *         to be done, false otherwise.  The default value for this is
    *         taken from the DEFAULT_USE_ALTERNATE_CODE_SETS_VALUE field of
    *         this class.
    */
   public static boolean useAlternateCodeSets() {
      return _useAlternateCodeSets;
   }

   /**
    * Whether alternate names are used for segments.
    *
    */
   public static boolean useAlternateName() {
      return(_useAlternateName);
   }


   /**
    * Load the values for the properties from the config file, and validate them
    * to be able to retrive their values quickly in the future and so that we
    * don't have errors.
    */
   public static void loadProps() {

      // Each boolean key is matched against "true" ignoring case; any other value counts as false.
      String key = _propsTemp.getProperty(NO_ID_LIKE_4_6_KEY, 
                                          DEFAULT_NO_ID_VALUE);
      if (key.equalsIgnoreCase("true")) {
         _noid46Compatible = true;
      }
      else {
         _noid46Compatible = false;
      }

      key = _propsTemp.getProperty(EXTRACTORS_LIKE_4_6, "false");
      if (key.equalsIgnoreCase("true")) 
      {
         _46extractors = true;
      }
      else 
      {
         _46extractors = false;
      }

      key = _propsTemp.getProperty(INDENT_LS_SEGMENTS, DEFAULT_INDENT_LS_VALUE);
      if (key.equalsIgnoreCase("true")) 
      {
         _indentLSseg = true;
      }
      else 
      {
         _indentLSseg = false;
      }

      _unmappableAction = _propsTemp.getProperty(UNMAPPABLE_ACTION, "");
      // Util.getChar is given the configured value, or "?" when absent.
      _replaceWith = (char) Util.getChar(_propsTemp.getProperty(REPLACEMENT_CHAR, DEFAULT_REPLACEMENT_CHAR));

      key = _propsTemp.getProperty(USE_ALTERNATE_CODE_SETS, DEFAULT_USE_ALTERNATE_CODE_SETS_VALUE);
      if (key.equalsIgnoreCase("true")) 
      {
         _useAlternateCodeSets = true;
      }
      else 
      {
         _useAlternateCodeSets = false;
      }

      key = _propsTemp.getProperty(ALWAYS_SORT_FIELDS, DEFAULT_ALWAYS_SORT_FIELDS_VALUE);
      if (key.equalsIgnoreCase("true")) 
      {
         _alwaysSortFields = true;
      }
      else 
      {
         _alwaysSortFields = false;
      }

      key = _propsTemp.getProperty(DISABLE_BYTE_PARSING, "false");
      if (key.equalsIgnoreCase("true"))
      {
         // The key disables, so the flag stored is its inverse: "true" gives false.
         _enableByteOrientedParsing = false;
      }
      else 
      {
         _enableByteOrientedParsing = true;
      }

      key = _propsTemp.getProperty(READABLE_DELIMITER_REPORTING, "true");
      // When readable, CRLF is shown as the four-character escape text rather than the real
      // control characters.
      if (key.equalsIgnoreCase("true"))
      {
         _useReadableDelimiters = true;
         _displayCRLF = Const.CRLF_STRING;
      }
      else 
      {
         _displayCRLF = Const.CRLF;
         _useReadableDelimiters = false;
      }
      
      key = _propsTemp.getProperty("use46CodeBehavior",
                                          "false");
      if (key.equalsIgnoreCase("true"))
      {
         _use46CodeBehavior = true;
      }
      else
      {
         _use46CodeBehavior = false;
      }

      key = _propsTemp.getProperty("spacePadJustifies", "false");
      // Inverted test: any value but "false" enables padding.
      if (key.equalsIgnoreCase("false"))
      {
         _spacePadJustifies = false;
      }
      else
      {
         _spacePadJustifies = true;
      }

      key = _propsTemp.getProperty(DONT_TRIM_CONTROL_CHARACTERS, "false");
      if (key.equalsIgnoreCase("true"))
      {
         _dontTrimControl = true;
      }
      else
      {
         _dontTrimControl = false;
      }

      key = _propsTemp.getProperty(ALLOW_SUBFIELD_DELIM_IN_NONCOMPOSITE, "false");
      if (key.equalsIgnoreCase("true"))
      {
         _allowSubfieldDelimiterInNonCompositeField = true;
      }
      else
      {
         _allowSubfieldDelimiterInNonCompositeField = false;
      }
   }

   public static boolean like46Extractors() {
      return(_46extractors);
   }
   
   public static boolean makeNoID46Compatible() {
      return(_noid46Compatible);
   }
   
   public static void setNoID46Compatible(boolean value) {
      _noid46Compatible = value;
   }

   public static boolean indentLSSegment() {
      return _indentLSseg;
   }

   public static char getReplacementChar() {
      return _replaceWith;
   }

   public static String getReplacementAction() {
      return _unmappableAction;
   }

   public static boolean alwaysSortFields() {
      return _alwaysSortFields;
   }

   public static boolean enableByteOrientedParsing() {
      return _enableByteOrientedParsing;
   }
   
   public static boolean useReadableDelimiters() {
      return _useReadableDelimiters;
   }

   public static String getCRLFforDisplay() {
      return _displayCRLF;
   }

   public static boolean use46CodeBehavior() {
      return _use46CodeBehavior;
   }
   
   /*  Whether justifying a field also pads it with spaces.                   */
   public static boolean spacePadJustifies() {
	
	  return _spacePadJustifies;
   }

   public static boolean dontTrimControlCharacters() {
      return(_dontTrimControl);
   }

}
