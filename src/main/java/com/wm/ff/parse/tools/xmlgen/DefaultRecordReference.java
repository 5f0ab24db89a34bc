/*
 * Record reference that adds nothing to RecordReference; its three constructors pass their
 * arguments straight to the matching superclass constructors.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeUsage;

public class DefaultRecordReference extends RecordReference {
  public DefaultRecordReference()
  {
    super();
  }
  protected DefaultRecordReference(NodeUsage defaultRecordReference) {
    super(defaultRecordReference);
  }
  protected DefaultRecordReference(IData data, ErrorCollector errors) {
    super(data, errors);
  }
}
