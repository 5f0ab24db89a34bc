/* Stand-in for the integration server's Debug log: writes to standard error. */
package com.wm.util;

public class Debug {
    public static void log(int level, String facility, String message) {
        System.err.println("[" + facility + "] " + message);
    }
}
