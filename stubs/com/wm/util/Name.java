/* Stand-in for the integration server's Name: an interned-style name, equal to another of the same text. */
package com.wm.util;

public final class Name {
    private final String text;

    private Name(String text) {
        this.text = text;
    }

    public static Name create(String text) {
        return text == null ? null : new Name(text);
    }

    public boolean equals(Object o) {
        return o instanceof Name && ((Name) o).text.equals(text);
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }
}
