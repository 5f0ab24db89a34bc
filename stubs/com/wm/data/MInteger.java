/* Stand-in for the integration server's MInteger: a mutable int. */
package com.wm.data;

public class MInteger {
    private int value;

    public MInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
