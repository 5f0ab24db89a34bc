/*
 * Maps decoded characters of a record back to substrings, optionally trimming trailing characters.
 */
package com.wm.ff.parse.io;

public interface CharBoundaryTracker {

  public int size();

  public String substring(int start, int end);

  public void setTrimLastNChars(int lastN);

  public String substring(int startChar, int start, int endChar, int end);
}
