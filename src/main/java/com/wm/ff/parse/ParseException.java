/*
 * Checked exception for parse failures; it carries a message or a cause through ServiceException.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.ServiceException;

public class ParseException extends ServiceException{
  public ParseException() {
  }
  public ParseException(Throwable t){
    super(t);
  }
  public ParseException(String msg) {
    super(msg);
  }
}
