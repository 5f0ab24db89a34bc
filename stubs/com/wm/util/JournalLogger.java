/* Stand-in for the integration server's JournalLogger: the registry of logging components. */
package com.wm.util;

import java.util.HashMap;
import java.util.Map;

public class JournalLogger {
    static final Map<String, String> components = new HashMap<>();

    public static void registerComponent(String product, String description, String facilitiesBundle) {
        components.put(product, description);
    }
}
