/* Stand-in for the integration server's IDataCodable: an object that saves itself as an IData and loads itself from one. */
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable {
    IData getIData();

    void setIData(IData data);
}
