/* Stand-in for the integration server's NSSchema: a namespace node kind that this code names only in signatures. */
package com.wm.lang.ns;

public abstract class NSSchema extends NSNode {
    protected NSSchema(Namespace ns, NSPackage pkg, NSName name, NSType type) {
        super(ns, pkg, name, type);
    }
}
