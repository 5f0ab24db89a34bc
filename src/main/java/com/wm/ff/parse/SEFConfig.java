package com.wm.ff.parse;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

/** This class parses a properties file that contains configuration information
 *  relative to SEF processing
 */

public class SEFConfig
{
   
   // message keys
   public static final String MSG_ERR_LOAD_FILE                 = "000013.000001";
   public static final String MSG_NO_ENV_START                  = "000013.000002";
   public static final String MSG_NO_ENV_END                    = "000013.000003";
   public static final String MSG_NO_DOC_START                  = "000013.000004";
   public static final String MSG_NO_DOC_END                    = "000013.000005";
   public static final String MSG_NO_ENV_DEF                    = "000013.000006";
   public static final String MSG_NO_SEF                        = "000013.000007";
   public static final String MSG_CONFIG_ERROR                  = "000013.000008";

   public static final NSName STRING_TO_NODE_SVC = NSName.create("pub.xml:xmlStringToXMLNode");
   public static final NSName NODE_TO_IDATA_SVC = NSName.create("pub.xml:xmlNodeToDocument");

   /**
    * Keyed by document start segment; the versioned map holds one inner HashMap per segment, keyed
    * by version name (see twoKeyPut).
    */
   HashMap _additionalInfo, _verAdditionalInfo;
   HashMap _docStart;
   HashMap _versionedDocStart;
   TreeSet _envEnd;
   TreeSet _envStart;
   TreeSet _docEnd;
   TreeSet _allowUndef;
   
   /**
    * Only init sets this true, and any missing key or unreadable SEF file sets it false;
    * getStandard then refuses to run.
    */
   boolean _configValid = false;
   String _error = null;

   String[] _keys;
   NSName[] _svcs;

   /** Constructor
    */
   public SEFConfig()
   {
      // Created here, not in init, so they exist even if init throws or is never reached.
      _verAdditionalInfo = new HashMap();
      _versionedDocStart = new HashMap();

      try
      {
         File f = new File(Server.getResources().getPackageConfigDir("WmEDI"), "sefparse.cnf");
         init(f);
      }
      catch(Throwable t)
      {
         // Any failure while locating or loading the file lands here; _configValid may keep
         // whatever value init had reached.
         _error = Util.getMessage(MSG_ERR_LOAD_FILE, "sefparse.cnf");
      }

      // Empty arrays stand for "no format services", so getSvc returns null when format.xml is
      // absent or fails to parse.
      _keys = new String[0];
      _svcs = new NSName[0];

      try
      {
        File configFile = new File(Server.getResources().getPackageConfigDir("WmEDI"), "format.xml");
        if (configFile.exists())
        {
          try (FileInputStream fin = new FileInputStream(configFile)) {
          IData data = IDataFactory.create(
            new Object[][]{{"$filestream", fin}} );

          IData doc, formatInfo;
          // Both services work on the same pipeline: the first turns the stream into a node and
          // the second reads that node into "document".
          Service.doInvoke(STRING_TO_NODE_SVC, data);
          Service.doInvoke(NODE_TO_IDATA_SVC, data);
          doc = (IData)ValuesEmulator.get(data, "document");
          IData[] params;
          if (doc != null)
          {
            formatInfo = (IData)ValuesEmulator.get(doc, "FormatConfig");
            if (formatInfo != null)
            {
              params = (IData[])ValuesEmulator.get(formatInfo, "DatatypeFormat");
              if (params != null)
              {
                _keys = new String[params.length];
                _svcs = new NSName[params.length];
                for (int i = 0; i < params.length; i++)
                {
                  _keys[i] = (String)ValuesEmulator.get(params[i], "@datatype");
                  _svcs[i] = NSName.create((String)ValuesEmulator.get(params[i], "@service"));
                } 
              }
            }
          }
          }
        }
      }
      catch (Throwable t)
      {
      	Server.logError(t);
      }
   }


   public NSName getSvc(String datatype)
   {
     NSName retval = null;

     boolean dateTime;
     dateTime = false;
     // Date and time types must match the whole string; for other types only the part before the
     // first comma is compared, so "AN,1,10" matches the key "AN".
     if (datatype.startsWith("DT") || datatype.startsWith("TM"))
     {
       dateTime = true;     	
     } 

     for (int i = 0; i < _keys.length; i++)
     {
       if (dateTime)
       {
         if (datatype.equalsIgnoreCase(_keys[i]))
         {
           retval =  _svcs[i];
           break;
         }
       }
       else
       {
         String dataTypeString;
         dataTypeString = datatype.split(",")[0];
         if (dataTypeString.equalsIgnoreCase(_keys[i]))
         {
           retval =  _svcs[i];
           break; 
         } 
       }
     }

     return retval;
   }


   /** Init method
    */
   protected void init(File configFile)
   {
     // Assumed valid until addStandard or constructBuildRec finds a problem; a missing file leaves
     // it true with every collection empty.
     _configValid = true;

     // initialize the collections
     _envStart = new TreeSet();
     _additionalInfo = new HashMap();
     _envEnd = new TreeSet();
     _docStart = new HashMap();
     _docEnd = new TreeSet();
     _allowUndef = new TreeSet();
     
     // load in the properties file
     if (configFile != null && configFile.exists())
     {
       try
       {
         Properties prop = new Properties();

         FileInputStream fin = new FileInputStream(configFile);
         try
         {
           prop.load(fin);
         }
         finally
         {
           fin.close();
         }
     
         String standard, standards;
     
         // get the standards that we are supporting
         standards = prop.getProperty("standards");
         if (standards != null)
         {
           // Both comma and space separate names, so "X12, EDIFACT" yields two standards.
           StringTokenizer st = new StringTokenizer(standards, ", ");
       
           while (st.hasMoreTokens())
           {
             standard = st.nextToken();
             // Each standard is added on its own, so one that fails validation is skipped while
             // later ones are still added; _error keeps only the last failure.
             addStandard(standard, prop);
           }
         }
      }
      catch(IOException e)
      {
        _configValid = false;
        _error = Util.getMessage(MSG_ERR_LOAD_FILE, e.getLocalizedMessage());
      }
     }
   }


   /** adds the configuration information for a given standard
    */
   protected void addStandard(String standard, Properties prop)
   {
     String envStart = prop.getProperty("standard." + standard + ".EnvelopeStart");
     String envEnd = prop.getProperty("standard." + standard + ".EnvelopeEnd");
     String docStart = prop.getProperty("standard." + standard + ".DocumentStart");
     // Undefined data is allowed unless the value is exactly "false", ignoring case.
     String allowUndef = prop.getProperty("standard." + standard + ".AllowUndefinedData", "true");
     String docEnd = prop.getProperty("standard." + standard + ".DocumentEnd");
     String versions = prop.getProperty("standard." + standard + ".VersionAliases");
     String sefFile = prop.getProperty("standard." + standard + ".SEFFile");
     String envDef = prop.getProperty("standard." + standard + ".EnvelopeDefinition");
     
     // validate the required fields
     if (envStart == null)
     {
       _configValid = false;
       _error = Util.getMessage(MSG_NO_ENV_START, new Object[]{standard});
       return;
     }
     if (envEnd == null)
     {
       _configValid = false;
       _error = Util.getMessage(MSG_NO_ENV_END, new Object[]{standard});
       return;
     }
     if (docStart == null)
     {
       _configValid = false;
       _error = Util.getMessage(MSG_NO_DOC_START, new Object[]{standard});
       return;
     }
     if (docEnd == null)
     {
       _configValid = false;
       _error = Util.getMessage(MSG_NO_DOC_END, new Object[]{standard});
       return;
     }
     if (envDef == null)
     {
       _configValid = false;
       _error = Util.getMessage(MSG_NO_ENV_DEF, new Object[]{standard});
       return;
     }
     
     // add this info to our structures
     _envStart.add(envStart);
     // The envelope definition is a MessageFormat pattern with {0} where the document definition
     // goes; see wrapDefinition.
     _docStart.put(docStart, envDef);
     _envEnd.add(envEnd);
     _docEnd.add(docEnd);
     
     if (allowUndef.equalsIgnoreCase("false"))
     {
       // add this standard to the disallow set
       _allowUndef.add(docStart); 
     }
     
     // for the standard create a BuildRec containing the formatting tables
     // from this SEF file
     BuildRec rec = constructBuildRec(sefFile, standard);
     if (rec != null)
     {
       _additionalInfo.put(docStart, rec);
  
       // if there is a key for versions, add a BuildRec for each version alias
       if (versions != null)
       {
         addVersions(standard, docStart, versions, prop);
       }
     }
   }
   
   /** builds a BuildRec from the given SEF file; returns null if no file is
    *  given or it cannot be read
    */
   public BuildRec constructBuildRec(String sefFile, String standard)
   {
     BuildRec retval = null;
     
     if (sefFile != null)
     {
       File file = new File(sefFile);
       if (file.exists())
       {
         String encoding = "UTF-8";
       
         try
         {
           // SEF files are always read as UTF-8.
           BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
           retval = new BuildRec(br, new String[0], false, false);
         }
         catch(Throwable t)
         {
           _configValid = false;
           _error = t.getLocalizedMessage();
           return null;
         }
       }
       else
       {
         // A named file that does not exist makes the whole config invalid, but the method still
         // returns null.
         _configValid = false;
         _error = Util.getMessage(MSG_NO_SEF, new Object[]{sefFile, standard});
       }
     }
     
     return retval;
   }

   
   /** adds the versioned information to the data structures
    */
   protected void addVersions(String standard, String docStart, String versions, Properties prop)
   {
     // Only commas separate here, unlike the space-or-comma list of standards in init.
     StringTokenizer st = new StringTokenizer(versions, ",");
     while (st.hasMoreTokens())
     {
       String versionKey = st.nextToken();
       String versionNames = prop.getProperty("standard." + standard + "." + versionKey + ".vers");
       String sefFile = prop.getProperty("standard." + standard + "." + versionKey + ".SEFFile");
       String envDef = prop.getProperty("standard." + standard + "." + versionKey + ".EnvelopeDefinition");

       // for the standard/version alias create a BuildRec containing the formatting 
       // tables from this SEF file
       BuildRec rec = constructBuildRec(sefFile, standard);
       // A failed alias also stops every alias after it.
       if (rec == null)
       {
         // if there's an error, just cut out
         break;
       }
         
       // tokenize the versionStrings
       StringTokenizer st2 = new StringTokenizer(versionNames, ",");
       while (st2.hasMoreTokens())
       {
         String ver = st2.nextToken();
         // Each version name in an alias shares the same envelope definition and BuildRec.
         twoKeyPut(docStart, ver, _versionedDocStart, envDef);
         twoKeyPut(docStart, ver, _verAdditionalInfo, rec);
       }
     }
   }


   /** returns true if this segment name matches an envelope start segment
    */
   public boolean isEnvelopeStart(String segmentName)
   {
     boolean retval = false;
     
     if (_envStart.contains(segmentName))
     {
       retval = true;
     }
     
     return retval;
   }
   
   
   /** returns true if this segment name matches an envelope end segment
    */
   public boolean isEnvelopeEnd(String segmentName)
   {
     boolean retval = false;
     
     if (_envEnd.contains(segmentName))
     {
       retval = true;
     }
     
     return retval;
   }


   /** returns true if this segment name matches a document start segment
    */
   public boolean isDocumentStart(String segmentName)
   {
     boolean retval = false;
     
     if (_docStart.containsKey(segmentName))
     {
       retval = true;
     }
     
     return retval;
   }


   /** returns true if this segment name matches a document end segment
    */
   public boolean isDocumentEnd(String segmentName)
   {
     boolean retval = false;
     
     if (_docEnd.contains(segmentName))
     {
       retval = true;
     }
     
     return retval;
   }


   /** returns false if we should not process any segments that are outside
    *  of the BODY of a doc
    */
   public boolean allowUndefData(String standard)
   {
     boolean retval = true;
     
     if (_allowUndef.contains(standard))
     {
       retval = false;
     }
     
     return retval;
   }
   
   
   /** returns the document start segment whose name, followed by a comma,
    *  occurs in the given definition
    */
   public String getStandard(String docDef) throws SEFFormatException
   {
     if (!_configValid)
     {
       // config is invalid
       throw new SEFFormatException(Util.getMessage(MSG_CONFIG_ERROR, _error));  
     }
     
     String retval = null;
     
     if (docDef != null)
     {
       String key;
       Iterator keys = _docStart.keySet().iterator();
       while (keys.hasNext())
       {
         key = (String)keys.next();
         // The trailing comma stops a key from matching a longer name; "ST" matches "ST,..." but
         // not "STX,...". Keys come from a HashMap, so when several match, which one wins is not
         // fixed.
         if (docDef.indexOf(key.concat(",")) >= 0)
         {
           // we have a match
           retval = key;
           break;
         }        	 
       }       	   
     }
     
     return retval;
   }


   /** copies the version specific definitions, or else the standard's
    *  definitions, into rec
    */
   public void getAdditionalDefinitions(String standard, String version, BuildRec rec)
   {
     // A versioned entry takes precedence; the standard's own entry is the fallback.
     BuildRec src = (BuildRec)SEFConfig.twoKeyGet(standard, version, _verAdditionalInfo);
     if (src == null)
     {
       src = (BuildRec)_additionalInfo.get(standard);
     }

     if (src != null)
     {
       src.copyInto(rec);
     }
   }

   
   /** wraps the document definition in the envelope definition of the
    *  standard/version
    */
   public String wrapDefinition(String standard, String version, String docDef)
   {
     String retval = docDef;
     String msgFormat;
    
     msgFormat = (String)SEFConfig.twoKeyGet(standard, version, _versionedDocStart);
     if (msgFormat == null)
     {
        msgFormat = (String)_docStart.get(standard);
     }
     
     if (msgFormat != null)
     {    	   
       // MessageFormat treats single quotes and braces in the pattern as syntax, so any of them in
       // the envelope definition changes the result.
       retval = MessageFormat.format(msgFormat, docDef);    	 
     }
     
     return retval;
   }


   /** counts the '[' characters in the envelope definition before the
    *  {0} placeholder
    */
   public int additionalSegs(String standard, String version)
   {
     int count = 0;
     String msgFormat;

     msgFormat = (String)SEFConfig.twoKeyGet(standard, version, _versionedDocStart);
     if (msgFormat == null)
     {
        msgFormat = (String)_docStart.get(standard);
     }
     
     if (msgFormat != null)
     {    	   
       int index = msgFormat.indexOf("{0}");
       // A placeholder at index 0, or none at all, gives 0.
       if (index > 0)
       {
         msgFormat = msgFormat.substring(0, index);  
         count = 0;
         index = 0;
         index = msgFormat.indexOf('[');
         // "a[b[{0}" and "[ISA][GS]{0}" both count 2.
         while (index >= 0)
         {
           count++;
           index = msgFormat.indexOf('[', index + 1); 
         }
       }
     }
     
     return count;
   }

   
   //////////////////////////////////////////////////////////////////////////////
   ///
   /// STATICS
   ///
   //////////////////////////////////////////////////////////////////////////////

   /** adds the object obj to the HashMap structure map using keys key1, key2
    */
   static void twoKeyPut(String key1, String key2, HashMap map, Object obj)
   {
     // The inner map for key1 is created on first use and shared by every later key2.
     HashMap tmp = (HashMap)map.get(key1);
     if (tmp == null)
     {
       tmp = new HashMap();
       map.put(key1, tmp);
     }
     tmp.put(key2, obj);
   }

   /** returns the object using keys key1, key2
    */
   static Object twoKeyGet(String key1, String key2, HashMap map)
   {
     Object retval = null;
     
     HashMap tmp = (HashMap)map.get(key1);
     if (tmp != null)
     {
       retval = tmp.get(key2);
     }
     
     return retval;
   }
}
