/*
 * Splits a note at its first comma, so "2,Text" gives type 2 and message "Text"; a note without a
 * comma makes substring throw.
 */
package com.wm.ff.parse.tools.build;

class WriterInfo {

  private int _type;
  private String _msg;

  public WriterInfo(String info) {
    int index = info.indexOf(',');
    String tmp = info.substring(0, index);
    _type = Integer.parseInt(tmp);
    _msg = info.substring(index + 1);
  }

  public int getType() {
    return _type;
  }

  public String getMessage() {
    return _msg;
  }

}
