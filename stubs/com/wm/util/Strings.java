/* Stand-in for the integration server's Strings: UTF-8 conversions. */
package com.wm.util;

import java.nio.charset.StandardCharsets;

public class Strings {
    public static String getStringUTF8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] getBytesUTF8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
