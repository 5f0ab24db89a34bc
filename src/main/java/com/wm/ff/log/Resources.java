/*
 * Supplies the logger environment's journal messages, keyed "0.0" to "0.2".
 */
package com.wm.ff.log;

import java.util.ListResourceBundle;

public class Resources extends ListResourceBundle 
{
   
    @Override
    public Object[][] getContents() 
    {
        // The table is built on the first call and kept in a static field for every later call.
        if(contents == null) {
            buildContents();
        }
        return contents;
    }
    
    static Object[][] contents = null;
    
    private synchronized void buildContents() 
    {
		if(contents == null) {
        
		    contents = new Object[][] { 
       
		        {"0.0", "Environment Name must be specified when calling 'com.wm.ff.parser.Log:writeLog' methods" },

		        {"0.1", "Environment Name '{0}' has not been registered"},

		        {"0.2", "{0}" },
       
		    };
		}
    }
}
