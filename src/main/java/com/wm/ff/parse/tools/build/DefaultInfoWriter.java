/*
 * Appends each note's message to the running text on a new CRLF-separated line; replace returns
 * the message unchanged.
 */
package com.wm.ff.parse.tools.build;

public class DefaultInfoWriter implements TextInfoWriter {

  public DefaultInfoWriter() {
  }

  public static String replace(String toReplace) {
    return toReplace;
  }

  public String getInfo(WriterInfo info, ChangedLocation location, String appendTo) {
    appendTo = appendTo + "\r\n" + replace(info.getMessage());
    return appendTo;
  }

}
