/* Stand-in for the integration server's NSReference: a node's reference to another node by name. */
package com.wm.lang.ns;

public class NSReference {
    public static final NSReference[] REFERENCE_NONE = new NSReference[0];

    private final NSName reference;

    public NSReference(NSName reference, NSNode referencedNode) {
        this.reference = reference;
    }

    public NSName getReference() {
        return reference;
    }

    public String toString() {
        return String.valueOf(reference);
    }
}
