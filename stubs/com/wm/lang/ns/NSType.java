/* Stand-in for the integration server's NSType: the type of a namespace node, equal to another of the same name. */
package com.wm.lang.ns;

public class NSType {
    private final String type;

    private NSType(String type) {
        this.type = type;
    }

    public static NSType create(String type) {
        return new NSType(type);
    }

    public String getType() {
        return type;
    }

    public String toString() {
        return type;
    }

    public boolean equals(Object o) {
        return o instanceof NSType && ((NSType) o).type.equals(type);
    }

    public int hashCode() {
        return type.hashCode();
    }
}
