/* Stand-in for the integration server's IData: an ordered list of key/value pairs read and written through a cursor. */
package com.wm.data;

public interface IData {
    IDataCursor getCursor();
}
