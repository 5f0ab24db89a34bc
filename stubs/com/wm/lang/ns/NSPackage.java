/* Stand-in for the integration server's NSPackage: a named package that owns namespace nodes. */
package com.wm.lang.ns;

public class NSPackage {
    private final String name;

    public NSPackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
