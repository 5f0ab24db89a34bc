/* Stand-in for the integration server's JournalLogHandler: the journal's filter of products and their facilities. */
package com.wm.app.log;

import java.util.Hashtable;

public class JournalLogHandler {
    private final Hashtable<String, int[]> productIds = new Hashtable<>();

    public Hashtable getFilterProductIds() {
        return productIds;
    }

    public void addFilterProductId(String product, int[] facilities) {
        productIds.put(product, facilities);
    }
}
