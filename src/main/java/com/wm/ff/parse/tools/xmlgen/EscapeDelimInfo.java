/*
 * Subclass of DelimExtractor whose constructors pass their arguments straight to the superclass
 * and which reports DelimiterExtractor.RELEASE_TYPE as its delimiter type.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.DelimiterExtractor;

public class EscapeDelimInfo
  extends DelimExtractor
{

  public EscapeDelimInfo() {
    super();
  }


  protected EscapeDelimInfo(DelimiterExtractor info) {
    super(info);
  }


  protected EscapeDelimInfo(IData data, ErrorCollector errors)
  {
    super(data, errors);
  }



  @Override
  public int getDelimType() {
    // delimiter type code for the escape delimiter
    return DelimiterExtractor.RELEASE_TYPE;
  }


}
