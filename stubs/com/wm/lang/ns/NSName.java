/* Stand-in for the integration server's NSName: a namespace name "folder.sub:node", equal to another of the same text. */
package com.wm.lang.ns;

import com.wm.util.Name;

public class NSName {
    private final String interfaceName;
    private final String nodeName;

    private NSName(String interfaceName, String nodeName) {
        this.interfaceName = interfaceName;
        this.nodeName = nodeName;
    }

    /** Splits at the last ':'; a name without one is a folder name alone. */
    public static NSName create(String name) {
        if (name == null) {
            return null;
        }
        int colon = name.lastIndexOf(':');
        return colon < 0 ? new NSName(name, null) : new NSName(name.substring(0, colon), name.substring(colon + 1));
    }

    public NSName getInterfaceName() {
        return new NSName(interfaceName, null);
    }

    public Name getNodeName() {
        return Name.create(nodeName);
    }

    public String getFullName() {
        return toString();
    }

    public String getValue() {
        return toString();
    }

    public String toString() {
        return nodeName == null ? interfaceName : interfaceName + ":" + nodeName;
    }

    public boolean equals(Object o) {
        return o instanceof NSName && o.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
