package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.interfaces;

public interface BaseParser {
  /**
   * Converts the loosely typed IData datastructure used to represent the valve
   * into the type safe bound class valve to be used in actual parsing
   * operations.
   * 
   * @param errors
   *          the side car used to log any messages related to this node
   * @return the parser represented by the IData valve or null if the
   *         conversion not successful
   */
  public interfaces.RecordParser getAsBoundClass(ErrorCollector errors);
  /**
   * Converts the strongly typed valve into the loose IData datastructure
   * usually used in XML documents such as this.
   * 
   * @param errors
   *          the side car used to log any messages related to this node
   * @return the IData datastructure representing this class or null if the
   *         conversion not successful
   */
  public IData getAsIData(ErrorCollector errors);
}
