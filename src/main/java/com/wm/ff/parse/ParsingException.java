package com.wm.ff.parse;

/**
 * An exceptions for when parsing fails.
 */
public class ParsingException extends Exception
{
   /**
    * The error describing the failure; may be null if the constructor was given null.
    */
   protected ParseError _error;
   /**
    * Constructor
    * @param pe  A parse error of the problem.
    */
   public ParsingException(ParseError pe) { _error = pe; }

   /**
    * Get the cause of the exception.
    * @return The parse error that caused the exception.
    */
   public ParseError getParseError() { return _error; }
}
