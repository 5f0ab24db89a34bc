/*
 * Writes Flat File messages to the server journal log under the product id "FF". The static
 * initializer maps each symbolic environment name to a resource bundle. When a journal handler
 * exists, it also adds "FF" and its sub-ids, with the four facility major codes, to the log
 * filter. log() derives the major code from the environment name and logs with a default text,
 * while writeLog() takes the major code from the caller and looks up the bundle and product id for
 * the environment. One shared producer is created on the first write and used for every entry
 * after it.
 */
package com.wm.ff.log;

import com.wm.app.b2b.server.JournalLog;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;
import com.wm.util.JournalLogger;

import java.util.Hashtable;

public class Journal
{
    /**
     * Created by the first call to log() or to the seven-argument writeLog(), then reused by every
     * later entry.
     */
    private static JournalLogProducer	_jProducer = null;
    /**
     * Maps an environment name to a two-element String array: the resource bundle name, then the
     * product id, which registerLogEnvironment always sets to "FF".
     */
    private static Hashtable            _environments = new Hashtable();

    public final static int CRITICAL = 0;
    public final static int ERROR    = 1;
    public final static int WARNING  = 2;
    public final static int INFO     = 3;
    public final static int DEBUG    = 4;
    public final static int TRACE    = 8;


    public static final String FFLOGGER_ENVNAME   = "logger";
    public static final String FPLISTENER_ENVNAME = "fpListener";
    public static final String FFPARSER_ENVNAME   = "ffParser";
    public static final String FFUI_ENVNAME       = "ffUI";
   

    /**
     * Major codes are the facility numbers given to the log filter and also the major code of each
     * entry. The logger environment's own messages use major 0 with minors 0 to 2, matching the
     * keys "0.0" to "0.2" in com.wm.ff.log.Resources.
     */
    private static int	FFLOGGER_MAJORCODE   = 0;
    private static int	FPLISTENER_MAJORCODE = 1;
    private static int	FFPARSER_MAJORCODE   = 2;
    private static int	FFUI_MAJORCODE       = 3;
    
    private final static String _prod       = "FF";
    private final static String _prodDesc   = "Flat File";

    static
    {
        //register All Log environments
    	registerLogEnvironment(FFLOGGER_ENVNAME, "com.wm.ff.log.Resources", "LGR");
    	registerLogEnvironment(FFPARSER_ENVNAME, "com.wm.ff.parse.resources.Resources", "FFP");
    	registerLogEnvironment(FPLISTENER_ENVNAME, "com.wm.ff.net.resources.FilePollingBundle", "FPL");
    	// Registered under product id "FPU" here, while the filter below adds "FFU"; the productID
    	// argument is not stored, so only the filter ids take effect.
    	registerLogEnvironment(FFUI_ENVNAME, "com.wm.ff.util.resources.LogResources", "FPU");
       
        // With no journal handler the environments are still registered, but no filter product ids
        // are added.
        JournalLogHandler handler = JournalLog.getHandler();
        if (handler != null) 
        {
            Hashtable prods = handler.getFilterProductIds();
            // Facilities already registered for "FF" are reused; otherwise the component is
            // registered with its facility bundle and all four major codes are used.
            int[] facilities = (int[]) prods.get(_prod);
            if (facilities == null) 
            {
                JournalLogger.registerComponent(_prod, _prodDesc, "com.wm.ff.log.FFFacilitiesBundle");
                facilities = new int[] { FFLOGGER_MAJORCODE, FPLISTENER_MAJORCODE, FFPARSER_MAJORCODE,
                    FFUI_MAJORCODE };
            }
            handler.addFilterProductId(_prod, facilities);
      
            // Sub components of Flat File for the log filter
            handler.addFilterProductId("LGR", new int[] {FFLOGGER_MAJORCODE});
            handler.addFilterProductId("FPL", new int[] {FPLISTENER_MAJORCODE});
            handler.addFilterProductId("FFP", new int[] {FFPARSER_MAJORCODE});
            handler.addFilterProductId("FFU", new int[] {FFUI_MAJORCODE});
        }
       
    }
    
    /**
     * Logs with one of this class's severity constants; a blank environment falls back to the
     * logger environment, whose bundle is looked up in _environments like any other.
     */
    public static void log(int severity, String envName, int minor, String[] args, String defaultText)
    {
           if( envName==null || envName.trim().length() ==0 ) {
               envName = FFLOGGER_ENVNAME;
           }
           String[] info = getEnvInfo(envName);
        if ( _jProducer == null) 
        {
            _jProducer = JournalLog.newProducer();
        } 
        String bundleName = info[0];
        // Only the parser, listener and UI names pick their own major code; the logger name and
        // any other registered name use the logger's code.
        int major = FFLOGGER_MAJORCODE;
       
        if (envName.equals(FFPARSER_ENVNAME)) 
        {
            major = FFPARSER_MAJORCODE;
        }
        else if (envName.equals(FPLISTENER_ENVNAME)) {
            major = FPLISTENER_MAJORCODE;
        }
        else if (envName.equals(FFUI_ENVNAME)) {
            major = FFUI_MAJORCODE;
        }
       
        _jProducer.logEntry(bundleName, _prod, major, minor, severity, defaultText, args);
    }
    /**
     * Writes directly with an explicit bundle and product id, without the environment lookup.
     */
    public static void writeLog(String resourceBundle, String prodID, int maj, int min, int level, String txt, Object[] parms) 
    {
        if ( _jProducer == null) 
        {
            _jProducer = JournalLog.newProducer();
        }
        _jProducer.logEntry(resourceBundle, prodID, maj, min, level, txt, parms);
    }
    

    /**
     * Resolves the bundle and product id of a registered environment and writes the entry; a blank
     * or unknown name logs an error through the logger environment instead of the caller's
     * message.
     */
    public static void writeLog(String envName, int major, int minor, int level, String msg, Object[] parms)
    {
    	
    	if( envName==null || envName.trim().length() ==0 ) {
    		
    		// The null message resolves to the Object[] overload, so this re-enters with envName
    		// "logger", major 0, minor 0 and level 0 (CRITICAL), logging message "0.0" of the
    		// logger bundle.
    		Journal.writeLog(FFLOGGER_ENVNAME, FFLOGGER_MAJORCODE, 0, 0, null, null);
    		
    	} else {
    		
    		String[] info = getEnvInfo(envName);
    		if(info==null) {
    			
    			// For example, an unregistered name "abc" logs minor 1 at level 0 with "abc" as
    			// its argument, matching the "0.1" text that reports an unregistered environment.
    			Journal.writeLog(FFLOGGER_ENVNAME, FFLOGGER_MAJORCODE, 1, 0, null, new String[] {envName});
    			
    		}else {
    			
	    		Journal.writeLog(
	    				info[0],	//resource bundle 
	    				info[1],	//prodID
	    				major, minor, level,
	    				msg, parms	);
    		
    		}
    	}
    }
    
    /**
     * Wraps the single parameter in a one-element array, so a null parm arrives as an array
     * holding null.
     */
    public static void writeLog(String envName, int major, int minor, int level, String msg, Object parm)
    {
        writeLog(envName, major, minor, level, msg, new Object[] {parm} );
    }
    

    /**
     * uiLog, parserLog and fileListenerLog fix the environment and its major code, leaving minor,
     * level, text and arguments to the caller.
     */
    public static void uiLog(int minor, int level, String msg, Object[] params)
    {
        writeLog(FFUI_ENVNAME, FFUI_MAJORCODE, minor, level, msg, params);
    }
    
    public static void parserLog(int minor, int level, String msg, Object[] parms)
    {
        writeLog(FFPARSER_ENVNAME, FFPARSER_MAJORCODE, minor, level, msg, parms);
    }
    
    public static void fileListenerLog(int minor, int level, String msg, Object[] parms)
    {
        writeLog(FPLISTENER_ENVNAME, FPLISTENER_MAJORCODE, minor, level, msg, parms);
    }
    
    public static void fileListenerLog(int minor, int level, Object[] parms)
    {
        writeLog(FPLISTENER_ENVNAME, FPLISTENER_MAJORCODE, minor, level, null, parms);
    }
    
    public static void fileListenerLog(int minor, int level, Object parm)
    {
        writeLog(FPLISTENER_ENVNAME, FPLISTENER_MAJORCODE, minor, level, null, parm);
    }
    
    
    
    /**
     * Registers additional log environment for FlatFile product
     * 
     * @param envName : symbolic name for log environment
     * @param resourceBundle : Name of the bundle derived from ListResourceBundle Class. 
     *                         This should be in the CLASSPATH
     * @param productID : not stored; environments are always registered under the Flat File product
     * 
     */
    public static void registerLogEnvironment(final String envName, final String resourceBundle, final String productID)
    {
        // Blank names are ignored, so they can never be looked up later.
        if (envName == null || envName.trim().length() == 0) {
            return;
        }
        String[] envInfo = new String[2];
        envInfo[0] = resourceBundle;
        envInfo[1] = _prod;
        
        
        // Registering a name again replaces its bundle.
        _environments.put(envName, envInfo);
        
    }

    private static String[] getEnvInfo(String envName)
    {
        // Returns null for blank or unregistered names.
        if (envName == null || envName.trim().length() == 0) {
            return null;
        }
        return (String[] ) _environments.get(envName);
    }

    public static void logCritical(String envName, int minor, String[] args, String defaultMessage)
    {
        log(CRITICAL, envName, minor, args, defaultMessage);
    }

    public static void logWarning(String envName, int minor, String[] args, String defaultMessage)
    {
        log(WARNING, envName, minor, args, defaultMessage);
    }

    public static void logInfo(String envName, int minor, String[] args, String defaultMessage)
    {
        log(INFO, envName, minor, args, defaultMessage);
    }

    public static void logDebug(String envName, int minor, String[] args, String defaultMessage)
    {
        log(DEBUG, envName, minor, args, defaultMessage);
    }

    public static void logTrace(String envName, int minor, String[] args, String defaultMessage)
    {
        log(TRACE, envName, minor, args, defaultMessage);
    }

    public static void logError(String envName, int minor, String[] args, String defaultMessage)
    {
        log(ERROR, envName, minor, args, defaultMessage);
    }
    
    public static void logError(String envName, int minor, String[] args)
    {
         log(ERROR, envName, minor, args, null);
    }
    
    public static void logError(String envName, int minor, String arg)
    {
         log(ERROR, envName, minor, new String[] {arg}, null);
    }
    
    public static void logError(String envName, int minor)
    {
         log(ERROR, envName, minor, null, null);
    }
    
    /**
     * Logs through the logger environment with minor 2 and the text as its only argument, matching
     * the "0.2" entry whose text is just "{0}".
     */
    public static void logError(String defaultMessage)
    {
         log(ERROR, FFLOGGER_ENVNAME, 2, new String[] {defaultMessage}, null);
    }
}
