/*
 * Declares the settings and state that the parsers share during one parse: delimiters, encoding,
 * escape and release characters, validation and error-reporting switches, and the path used to
 * locate elements. Setters configure a parse, and the matching getters are read while it runs.
 * ParseError.setPath reads getPathToLeaf to record where an error occurred and joins names with
 * PATH_SEP. extractElements turns a parsed element into IData and reports child errors through an
 * ErrorTracker.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.ff.parse.io.FFDataSource;

/**
 *************************************************************************
 * Interface through which the parsers reach the settings and state of
 * the current parse.
 ***/

public interface ParseStatus {

   public static final int RETURN_UNLIMITED_ERRORS = -1;
   public static final String PARSE_ROOT_NAME = "_ROOT";
   /**
    * Separator that ParseError inserts between a path and an error's name.
    */
   public static final char PATH_SEP = '/';

   public int[] getDelimiters();
   public String getEncoding();

   public ParseStatus getTempStatus(FFDataSource source);
   /**
    * ParseError.setPath calls this with a null element through its shorter overloads, so
    * implementations receive null.
    */
   public String getPathToLeaf(StackElement element);


   public boolean detailSyntaxErrors();

   public ExistanceCheck getExistanceCheck();

   public boolean isNullable();
   public boolean validate();
   public boolean checkFields();
   public boolean skipWhiteSpace();
   public void setSkipWhiteSpace(boolean bool);

   public boolean strictValidate();
   public void setStrictValidate(boolean bool);
   public void setIsTradacoms(boolean bool);
   public boolean isTradacoms();
   public void setTrueCRLF(boolean bool);
   public void setReleaseChar(int releaseChar);
   public void setQuoteEscape(int quoteEscape);
   public void setDelimiters(int[] seps);
   public void setLastValidKey(String key);

   public void setFormatInfo(IData format);

   public char[] getEscape();

   public int getQuoteEscape();

   public boolean trueCRLF();
   public void setDynamicDelimiters(boolean dynamic);

   /**
    * Same extraction as the overload below, with an explicit position argument added.
    */
   public IData extractElements(ParsedElement current, ErrorTracker staticChildErrors,
                                NodeDefinition exclusionArray, ExistanceCheck existanceCheck,
                                int position) throws StorageException;
   public IData extractElements(ParsedElement current, ErrorTracker staticChildErrors,
                                NodeDefinition exclusionArray, ExistanceCheck existanceCheck) throws StorageException;

   public void setIterate(boolean bool);
   public void setIsNullable(boolean bool);
   public void setKeepResults(boolean bool);
   public void setValidation(boolean bool);
   public void setErrorsInStruct(boolean bool);
   public void setErrorsInArray(boolean bool);
   public void setErrorMax(int errorMax);
   public void setAddRecordCount(boolean addRecordCount);
   public void setDetailSyntaxErrors(boolean bool);
   public void setReportUnexpectedSegments(boolean bool);
   public void setReportErrorsAtStart(boolean bool);
   public void setEncoding(String encoding);

   public boolean isDone();

   public boolean hasErrors();

//
// This allows getting access to the data source from the parse status.
//
   public FFDataSource getFFDataSource();
}
