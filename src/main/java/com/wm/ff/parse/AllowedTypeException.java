/*
 * Reports a node type found where it is not allowed, building the message through Util.getMessage
 * from a message code and the names NodeDefinition.getTypeName gives for each short type.
 */
package com.wm.ff.parse;

/**
 * An Exception that indicates that a Node Type was found where it is not
 * allowed.
 */

public class AllowedTypeException extends StorageException {

    public final static String  MSG_NOT_ALLOWED_TYPE_EXCEPTION = "000001.000000";  
    public final static String  MSG_ALLOWED_TYPE_EXCEPTION1    = "000001.000001";
    public final static String  MSG_ALLOWED_TYPE_EXCEPTION2    = "000001.000002";

    /**
     * The constructors choose the message code by how many type names they pass: the found type
     * alone, or followed by one or two allowed types.
     */
    public AllowedTypeException(short found) {
        super(Util.getMessage(MSG_NOT_ALLOWED_TYPE_EXCEPTION,
        		NodeDefinition.getTypeName(found)) );
    }

    public AllowedTypeException(short found, short allowed) {
        super(Util.getMessage(MSG_ALLOWED_TYPE_EXCEPTION1,
        		NodeDefinition.getTypeName(found), NodeDefinition.getTypeName(allowed)
        		));    
    }

    public AllowedTypeException(short found, short allowed1, short allowed2) {
        super(Util.getMessage(MSG_ALLOWED_TYPE_EXCEPTION2,
        		NodeDefinition.getTypeName(found), NodeDefinition.getTypeName(allowed1),
        		NodeDefinition.getTypeName(allowed2)
        		));    
    }

}
