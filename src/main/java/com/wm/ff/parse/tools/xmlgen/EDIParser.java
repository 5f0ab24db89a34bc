package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.EDIRecordParser;
import com.wm.ff.parse.interfaces;

/**
 * Bean class for FF EDIRecordParser. 
 *
 */
public class EDIParser implements BaseParser {

  /**
   * No-arg Constructor for EDIParser bean
   */
  public EDIParser() {
  }

  /**
   * Constructor for this bean class . Implemented as a utility method.
   *
   * @notsubclassable
   * @exclude
   */
  protected EDIParser( EDIRecordParser ediRecordParser ) {
  }

  /**
   * Nothing is read here; an EDI parser carries no settings of its own.
   */
  public EDIParser(ErrorCollector errors) {}

  /**
   * Convert to a <code>EDIRecordParser</code>. 
   *
   * @notsubclassable
   * @exclude
   */
  public interfaces.RecordParser getAsBoundClass(ErrorCollector errors) {
    // A fresh parser is returned each time, since this bean holds no state to copy into it.
    interfaces.RecordParser retval = new EDIRecordParser();
    return retval;
  }


  /**
   * Convert to an IData. Implemented as a utility method.
   *
   * @notsubclassable
   * @exclude
   */
  public IData getAsIData(ErrorCollector errors) {
    // Always empty, consistent with the parser having no settings.
    IData retval = IDataFactory.create();
    return retval;
  }

}
