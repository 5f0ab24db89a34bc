/* Stand-in for the integration server's Table: rows of IData that a pipeline may carry in place of an IData[]. */
package com.wm.util;

import com.wm.data.IData;

public class Table {
    private final IData[] rows;

    public Table(IData[] rows) {
        this.rows = rows;
    }

    public IData[] getValues() {
        return rows;
    }
}
