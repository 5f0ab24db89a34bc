/* Stand-in for the integration server's Base64: byte-array Base64 coding through the JDK. */
package com.wm.util;

public class Base64 {
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
