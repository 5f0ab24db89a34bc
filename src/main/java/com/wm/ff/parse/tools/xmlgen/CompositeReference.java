/*
 * Dictionary reference for composites; construction and conversion are inherited, and only the
 * reference type is fixed here.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;

public class CompositeReference extends DictionaryReference {

  public CompositeReference() {
    super();
  }

  protected CompositeReference(NodeUsage compositeReference) {
    super(compositeReference);
  }

  protected CompositeReference(IData data, ErrorCollector errors) {
    super(data, errors);
  }

  /**
   * Reference type COMPOSITE_DEF identifies composite references.
   */
  public short getReferenceType() {
    return NodeDefinition.COMPOSITE_DEF;
  }

}
