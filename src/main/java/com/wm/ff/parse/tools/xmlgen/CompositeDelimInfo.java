/*
 * Delimiter extractor settings for composites; construction and conversion are inherited, and only
 * getDelimType is fixed here, to SUB_FIELD_TYPE.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.DelimiterExtractor;

public class CompositeDelimInfo extends DelimExtractor {

  public CompositeDelimInfo() {
    super();
  }

  protected CompositeDelimInfo(DelimiterExtractor compositeDelimInfo) {
    super(compositeDelimInfo);
  }

  protected CompositeDelimInfo(IData data, ErrorCollector errors) {
    super(data, errors);
  }

  /**
   * Delimiter type SUB_FIELD_TYPE identifies composite delimiters.
   */
  public int getDelimType() {
    return DelimiterExtractor.SUB_FIELD_TYPE;
  }


}
