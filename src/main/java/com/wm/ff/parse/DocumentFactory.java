package com.wm.ff.parse;

import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Namespace plugin factory that creates Flat File Schema nodes
 * (DocumentDefinition) from their node definitions.
 */
public class DocumentFactory implements NSPluginNodeFactory {
    // Constants
    // --------------------------------------------------------------------------

    /** For message code lookups. */
    public static final String DOC_FACTORY_KEY = "000006.";

    /** Message code for display name. */
    public static final String MSG_DISPLAY_NAME = "000006.000000";

    /** Message code for display info. */
    public static final String MSG_DISPLAY_INFO = "000006.000001";

    //  NSPluginNodeFactory Implementation
    // --------------------------------------------------------------------------

    /**
     * @return The type associated with this factory.
     */
    public String getNSType() {

        // This returns the same constant that defines the node's NSType, so the factory type and
        // the node type cannot drift apart.
        return (DocumentDefinition.FLAT_FILE_SCHEMA_TYPE_NAME);
    }


    /**
     * Returns the name of this object.
     *
     * @return The display name for this object.
     */
    public String getDisplayName(Locale locale) {
        return Util.getMessage(MSG_DISPLAY_NAME, locale); 
    }


    /**
     * Returns the information of this object.
     *
     * @return The display information for this object.
     */
    public String getDisplayInfo(Locale locale) {
        return Util.getMessage(MSG_DISPLAY_INFO, locale);
    }


    /**
     * Create a namespace node from the server version of a namespacenode
     *
     * @param pkg  owner package
     * @param name import node name
     * @param nodeDef the encapsulated definition of the node.
     * @return the namespace node, or <code>null</code> if there is no definition.
     */
    public NSNode createFromNodeDef(com.wm.app.b2b.server.Package pkg, NSName name, Values nodeDef) {

	// A missing definition yields null instead of an empty schema.
	if(null == nodeDef) return(null);

        // The node is built in the current server namespace.
        DocumentDefinition node =
    	    new DocumentDefinition(Namespace.current(), nodeDef);

	// Package and name are set after construction, so they replace whatever the constructor took
	// from nodeDef.
	node.setPackage(pkg);
	node.setNSName(name);


	return(node);
    }
}
