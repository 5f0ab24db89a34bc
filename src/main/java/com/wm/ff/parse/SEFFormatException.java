package com.wm.ff.parse;

import com.wm.app.b2b.server.ServiceException;

/** This class wraps exceptions that occur during SEF parsing
 */

public class SEFFormatException extends ServiceException
{
  public SEFFormatException()
  {
    super();
  }
  
  public SEFFormatException(Throwable t)
  {
    super(t);
  }
  
  public SEFFormatException(String msg)
  {
    super(msg);
  }
}
