/*
 * Builds DocumentPartHolder nodes for the namespace: it reports the holder's type name, looks up
 * localized display text by message key, and makes a holder from stored node values, or returns
 * null when there are none.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.util.Locale;

/**
 * factory for creating a DocumentPartHolder NSNode
 */
public class DocumentPartHolderFactory implements NSPluginNodeFactory
{
    /**
     * Message keys are this prefix plus a six-digit suffix, so the display name key is
     * "000007.000000".
     */
    public static final String PART_HOLDER_KEY = "000007.";
    public static final String MSG_DICT_DISPLAY_NAME = PART_HOLDER_KEY + "000000";
    public static final String MSG_DICT_DISPLAY_INFO = PART_HOLDER_KEY + "000001";
    
    public String getNSType()
    {
        return(DocumentPartHolder.DOCUMENT_PART_HOLDER_NAME);
    }
    
    public String getDisplayName(Locale locale)
    {
        return(Util.getMessage(MSG_DICT_DISPLAY_NAME, locale));
    }
    
    public String getDisplayInfo( Locale locale)
    {
        return(Util.getMessage(MSG_DICT_DISPLAY_INFO, locale));
    }
    
    public NSNode createFromNodeDef(com.wm.app.b2b.server.Package pkg, NSName name, Values nodeDef)
    {
        NSNode retval = null;
        if (nodeDef != null) 
        {
            // This constructor runs setValues, which decodes the stored definitions; package and
            // name are then set on the new node.
            retval = new DocumentPartHolder( Namespace.current(), nodeDef);
            retval.setPackage(pkg);
            retval.setNSName(name);
        }
        return(retval);
    }
    
}
