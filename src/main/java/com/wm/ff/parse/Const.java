package com.wm.ff.parse;

/**
 * Defines constants for the EDIParser that are not config options.
 *
 */
public final class Const {

   // key for retrieving the decimal format string from a MATAttribute.
   public static final String DECIMAL_FORMAT_KEY = "DecimalCharacter";

   // key for the usage of a format string in a MATAttribute
   public static final String FORMAT_INFO_KEY = "FormatInfo";
   
   // CRLF as a readable escape sequence and as the actual characters.
   public static final String CRLF_STRING = "\\r\\n";
   /**
    * Used as the display form when readable delimiter reporting is off.
    */
   public static final String CRLF = "\r\n";
}
