/*
 * Returns appendTo extended with the note's text, or null to skip it.
 */
package com.wm.ff.parse.tools.build;

interface TextInfoWriter {

  public String getInfo(WriterInfo info, ChangedLocation location, String appendTo);

}
