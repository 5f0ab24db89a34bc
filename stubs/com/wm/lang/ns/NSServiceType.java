/* Stand-in for the integration server's NSServiceType: the kind of a service node. */
package com.wm.lang.ns;

public class NSServiceType {
    private final String type;

    public NSServiceType(String type) {
        this.type = type;
    }

    public String toString() {
        return type;
    }
}
