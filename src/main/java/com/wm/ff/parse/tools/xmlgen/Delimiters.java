package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DelimiterExtractor;
import com.wm.ff.parse.DelimiterExtractorContainer;

import java.util.ArrayList;

/**
 * A protected implementation class to help convert between the current ff and
 * the previous ff {@link com.wm.ff.parse.DelimiterExtractorContainer} class.
 *
 */
public class Delimiters {

  /**
   * These keys name the entries read by the IData constructor and written by getAsIData; changing
   * one breaks round-tripping of previously saved data.
   */
  public static final String RECORD_DELIM_INFO_KEY=        "RecordDelimInfo";
  public static final String FIELD_DELIM_INFO_KEY=         "FieldDelimInfo";
  public static final String COMPOSITE_DELIM_INFO_KEY=     "CompositeDelimInfo";
  public static final String QUOTED_ESCAPE_DELIM_INFO_KEY= "QuotedEscapeDelimInfo";
  public static final String ESCAPE_DELIM_INFO_KEY=        "EscapeDelimInfo";
  public static final String FORMAT_INFO_KEY=              "FormatInfo";
  public static final String DELIM_TYPE_KEY=               "DelimType";

  protected RecordDelimInfo      _recordDelimInfo;
  protected FieldDelimInfo       _fieldDelimInfo;
  protected CompositeDelimInfo   _compositeDelimInfo;
  protected QuotedEscapeDelimInfo _quotedEscapeDelimInfo;
  protected EscapeDelimInfo      _escapeDelimInfo;
  protected FormatInfo           _formatInfo;


  /**
   * No-arg constructor for bean
   */
  public Delimiters(){}

  /**
   * Constructor based on a DelimiterExtractorContainer. 
   *
   * @exclude
   */
  protected Delimiters( DelimiterExtractorContainer delimiters ) {

    // record delimiter
    DelimiterExtractor tmp = delimiters.getDelimiterExtractor(DelimiterExtractor.REC_TYPE);
    // Each extractor type is optional, so a missing one leaves its field null rather than creating
    // an empty wrapper.
    if(tmp != null) {
      _recordDelimInfo = new RecordDelimInfo(tmp);
    }

    // composite delimiter
    tmp = delimiters.getDelimiterExtractor(DelimiterExtractor.SUB_FIELD_TYPE);
    if(tmp != null) {
      _compositeDelimInfo = new CompositeDelimInfo(tmp);
    }

    // field delimiter
    tmp = delimiters.getDelimiterExtractor(DelimiterExtractor.FIELD_TYPE);
    if(tmp != null) {
      _fieldDelimInfo = new FieldDelimInfo(tmp);
    }

    // Quoted release and release extractors are fetched by dedicated accessors, not by an extractor
    // type.
    tmp = delimiters.getQuotedReleaseExtractor();
    if(tmp != null) {
      _quotedEscapeDelimInfo = new QuotedEscapeDelimInfo(tmp);
    }

    tmp = delimiters.getReleaseExtractor();
    if(tmp != null) {
      _escapeDelimInfo = new EscapeDelimInfo(tmp);
    }

    // Format info is built from the key list plus the whole container, since the formats
    // themselves are looked up from it.
    String [] tmps = delimiters.getFormatExtractorKeys();
    if( (tmps != null) ) {
      _formatInfo = new FormatInfo(tmps,delimiters);
    }
  }

  /**
   * Constructor that accepts an IData for conversion. 
   *
   * @exclude
   */
  protected Delimiters(IData data,ErrorCollector errors){

    // Every key is optional; an absent key leaves the matching field null. Each value is cast to
    // IData, so a non-IData value fails with ClassCastException.
    IDataCursor cur = data.getCursor();
    if(cur.first(RECORD_DELIM_INFO_KEY)) {
      // Each entering layer is paired with an exiting layer so errors from nested conversion are
      // reported under the right path.
      errors.enteringLayer(RECORD_DELIM_INFO_KEY);
      _recordDelimInfo = new RecordDelimInfo((IData)cur.getValue(),errors);
      errors.exitingLayer();
    }

    if(cur.first(FIELD_DELIM_INFO_KEY)) {
      errors.enteringLayer(FIELD_DELIM_INFO_KEY);
      _fieldDelimInfo = new FieldDelimInfo((IData)cur.getValue(),errors);
      errors.exitingLayer();
    }

    if(cur.first(COMPOSITE_DELIM_INFO_KEY)) {
      errors.enteringLayer(COMPOSITE_DELIM_INFO_KEY);
      _compositeDelimInfo = new CompositeDelimInfo((IData)cur.getValue(),errors);
      errors.exitingLayer();
    }

    if(cur.first(QUOTED_ESCAPE_DELIM_INFO_KEY)) {
      errors.enteringLayer(QUOTED_ESCAPE_DELIM_INFO_KEY);
      _quotedEscapeDelimInfo = new QuotedEscapeDelimInfo((IData)cur.getValue(),errors);
      errors.exitingLayer();
    }

    if(cur.first(ESCAPE_DELIM_INFO_KEY)) {
      errors.enteringLayer(ESCAPE_DELIM_INFO_KEY);
      _escapeDelimInfo = new EscapeDelimInfo((IData)cur.getValue(),errors);
      errors.exitingLayer();
    }

    if(cur.first(FORMAT_INFO_KEY)) {
      errors.enteringLayer(FORMAT_INFO_KEY);
      _formatInfo = new FormatInfo((IData)cur.getValue(),errors);
      errors.exitingLayer();
    }
    // The cursor is released once all keys have been read.
    cur.destroy();
  }

  /**
   * Convert to a <code>DelimiterExtractorContainer</code>. 
   *
   * @exclude
   */
  public DelimiterExtractorContainer getAsBoundClass(ErrorCollector errors) {

    // Record, field and composite extractors are collected in that order; the resulting array
    // order follows this sequence.
    DelimiterExtractorContainer retval = new DelimiterExtractorContainer();
    ArrayList list = new ArrayList();
    DelimiterExtractor tmp;

    if(_recordDelimInfo != null) {
      errors.enteringLayer(RECORD_DELIM_INFO_KEY);
      tmp = _recordDelimInfo.getAsBoundClass(errors);
      if(tmp != null) {
        list.add(tmp);
      }
      errors.exitingLayer();
    }

    // A composite delimiter is only emitted when a field delimiter exists, so a composite with no
    // field delimiter is silently dropped.
    if(_fieldDelimInfo != null) {
      errors.enteringLayer(FIELD_DELIM_INFO_KEY);

      tmp = _fieldDelimInfo.getAsBoundClass(errors);
      if(tmp != null) {
        list.add(tmp);
      }
      errors.exitingLayer();

      if(_compositeDelimInfo != null) {
        errors.enteringLayer(COMPOSITE_DELIM_INFO_KEY);

        tmp = _compositeDelimInfo.getAsBoundClass(errors);
        if(tmp != null) {
          list.add(tmp);
        }
        errors.exitingLayer();
      }
    }

    // With no extractors, setExtractors is never called, leaving the container's default extractor
    // array untouched.
    int size = list.size();
    if(size > 0) {
      DelimiterExtractor [] tmp2 = new DelimiterExtractor[size];
      list.toArray(tmp2);
      retval.setExtractors(tmp2);
    }

    // Format info writes into retval directly rather than returning a value.
    if(_formatInfo != null) {
      errors.enteringLayer(FORMAT_INFO_KEY);
      _formatInfo.getAsBoundClass(retval,errors);
      errors.exitingLayer();
    }

    // Unlike the list above, a null result here is still passed to the setter.
    if(_escapeDelimInfo != null) {
      errors.enteringLayer(ESCAPE_DELIM_INFO_KEY);
      retval.setReleaseExtractor(_escapeDelimInfo.getAsBoundClass(errors));
      errors.exitingLayer();
    }

    if(_quotedEscapeDelimInfo != null) {
      errors.enteringLayer(QUOTED_ESCAPE_DELIM_INFO_KEY);
      retval.setQuotedReleaseExtractor(_quotedEscapeDelimInfo.getAsBoundClass(errors));
      errors.exitingLayer();
    }

    return retval;
  }

  /**
   * Convert to an IData. 
   *
   * @exclude
   */
  public IData getAsIData(ErrorCollector errors){

    // Only non-null members are written, so the output holds just the keys that were set; the
    // IData constructor reads it back the same way.
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();

    if(_recordDelimInfo != null) {
      errors.enteringLayer(RECORD_DELIM_INFO_KEY);
      IDataUtil.put(cur,RECORD_DELIM_INFO_KEY,_recordDelimInfo.getAsIData(errors));
      errors.exitingLayer();
    }

    if(_fieldDelimInfo != null) {
      errors.enteringLayer(FIELD_DELIM_INFO_KEY);
      IDataUtil.put(cur,FIELD_DELIM_INFO_KEY,_fieldDelimInfo.getAsIData(errors));
      errors.exitingLayer();
    }

    if(_compositeDelimInfo != null) {
      errors.enteringLayer(COMPOSITE_DELIM_INFO_KEY);
      IDataUtil.put(cur,COMPOSITE_DELIM_INFO_KEY,_compositeDelimInfo.getAsIData(errors));
      errors.exitingLayer();
    }

    if(_quotedEscapeDelimInfo != null) {
      errors.enteringLayer(QUOTED_ESCAPE_DELIM_INFO_KEY);
      IDataUtil.put(cur,QUOTED_ESCAPE_DELIM_INFO_KEY,_quotedEscapeDelimInfo.getAsIData(errors));
      errors.exitingLayer();
    }

    if(_escapeDelimInfo != null) {
      errors.enteringLayer(ESCAPE_DELIM_INFO_KEY);
      IDataUtil.put(cur,ESCAPE_DELIM_INFO_KEY,_escapeDelimInfo.getAsIData(errors));
      errors.exitingLayer();
    }

    if(_formatInfo != null) {
      errors.enteringLayer(FORMAT_INFO_KEY);
      IDataUtil.put(cur,FORMAT_INFO_KEY,_formatInfo.getAsIData(errors));
      errors.exitingLayer();
    }
    cur.destroy();
    return retval;
  }

  /**
   * Get record demilimiter information.
   * <br><br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return The record delimiter extractor information.
   */
  public RecordDelimInfo getRecordDelimInfo() {
    return _recordDelimInfo;
  }

  /**
   * Set record demilimiter information.
   *
   * @param recordDelimInfo The record delimiter information to set.
   */
  public void setRecordDelimInfo(RecordDelimInfo recordDelimInfo) {
    this._recordDelimInfo = recordDelimInfo;
  }

  /**
   * Get field demilimiter information.
   * <br><br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return The field delimiter extractor information.
   */
  public FieldDelimInfo getFieldDelimInfo() {
    return _fieldDelimInfo;
  }

  /**
   * Set field demilimiter information.
   *
   * @param fieldDelimInfo The field delimiter information to set.
   */
  public void setFieldDelimInfo(FieldDelimInfo fieldDelimInfo) {
    this._fieldDelimInfo = fieldDelimInfo;
  }

  /**
   * Get composite demilimiter information.
   * <br><br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return The composite delimiter extractor information.
   */
  public CompositeDelimInfo getCompositeDelimInfo() {
    return _compositeDelimInfo;
  }

  /**
   * Set composite demilimiter information.
   *
   * @param compositeDelimInfo The composite delimiter information to set.
   */
  public void setCompositeDelimInfo(CompositeDelimInfo compositeDelimInfo) {
    this._compositeDelimInfo = compositeDelimInfo;
  }


  /**
   * Get quoted release delimiter information.
   * <br><br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return The quoted release delimiter extractor information.
   */
  public QuotedEscapeDelimInfo getQuotedEscapeDelimInfo() {
    return _quotedEscapeDelimInfo;
  }

  /**
   * Set quoted release demilimiter information.
   *
   * @param quotedEscapeDelimInfo The quoted release information to set.
   */
  public void setQuotedEscapeDelimInfo(QuotedEscapeDelimInfo quotedEscapeDelimInfo) {
    this._quotedEscapeDelimInfo = quotedEscapeDelimInfo;
  }

  /**
   * Get release delimiter information.
   * <br><br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return The release delimiter extractor information.
   */
  public EscapeDelimInfo getEscapeDelimInfo() {
    return _escapeDelimInfo;
  }

  /**
   * Set release demilimiter information.
   *
   * @param escapeDelimInfo The release information to set.
   */
  public void setEscapeDelimInfo(EscapeDelimInfo escapeDelimInfo) {
    this._escapeDelimInfo = escapeDelimInfo;
  }

  /**
   * Get format information.
   * <br><br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return The format extractor information.
   */
  public FormatInfo getFormatInfo() {
    return _formatInfo;
  }

  /**
   * Set format delimiter information.
   *
   * @param formatInfo The format delimiter information to set.
   */
  public void setFormatInfo(FormatInfo formatInfo) {
    this._formatInfo = formatInfo;
  }
}
