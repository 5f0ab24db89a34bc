/*
 * Models a flat-file schema as separate parts (delimiters, document structure, record parser,
 * default record reference, record identifier, undefined-data flag, area names, description,
 * floating record) and converts it between a DocumentDefinition and an IData tree. getAsBoundClass
 * assembles a DocumentDefinition from the parts and then runs validateSchema on it, which calls
 * hasNthField and hasComposite to decide whether field and subfield delimiters are required.
 * getAsIData writes the parts back under the keys the IData constructor reads. The IData
 * constructor, getAsBoundClass and getAsIData share one ErrorCollector, entering a layer per part,
 * and stop early when it throws TooManyErrorsException.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.DelimiterParser;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.EDIRecordParser;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.StorageException;
import com.wm.ff.parse.interfaces;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;

import java.util.HashMap;
import java.util.Iterator;

public class FFSchema
{
//--- <Constants> ---

  public static final String DELIMITERS_KEY = "Delimiters";
  public static final String DOCUMENT_STRUCTURE_KEY = "DocumentStructure";
  public static final String RECORD_PARSER_KEY = "RecordParser";
  public static final String DEFAULT_RECORD_REFERENCE_KEY = "DefaultRecordReference";
  public static final String RECORD_IDENTIFIER_KEY = "RecordIdentifier";
  public static final String UNDEFINED_DATA_ALLOWED_KEY = "UndefinedDataAllowed";
  public static final String DOCUMENT_AREAS_KEY = "DocumentAreas";
  public static final String FLOATING_RECORD_KEY = "FloatingRecord";
  public static final String DESCRIPTION_KEY = "Description";

//--- </Constants> ---


//--- <Class Variables> ---

  protected Delimiters _delimiters;
  protected DocumentStructure _documentStructure;
  protected RecordParser _recordParser;
  protected DefaultRecordReference _defaultRecordReference;
  protected RecordIdentifier _recordIdentifier;
  protected boolean _undefinedDataAllowed;
  protected String[] _documentAreas;
  protected String _description;
  protected String _floatingRecord;

//--- <\Class Variables> ---

//--- <Constructors> ---

  public FFSchema() {
    super();
  }

  
  /**
   * Wraps each non-null part of the definition; _documentAreas keeps the array returned by
   * getAreaNames without copying it here, a blank description is dropped, and the floating record
   * is copied as-is, null included.
   */
  public FFSchema(DocumentDefinition schema) {
    if (schema.getDelimiterExtractorContainer() != null) {
      _delimiters = new Delimiters(schema.getDelimiterExtractorContainer());
    }
    if (schema.getNodeUsageContainer() != null) {
      _documentStructure = new DocumentStructure(schema.getNodeUsageContainer());
    }
    if (schema.getRecordParser() != null) {
      _recordParser = new RecordParser(schema.getRecordParser());
    }
    if (schema.getRecordWithNoID() != null) {
      _defaultRecordReference = new DefaultRecordReference(schema.getRecordWithNoID());
    }
    if (schema.getRecordIdentifier() != null) {
      _recordIdentifier = new RecordIdentifier(schema.getRecordIdentifier());
    }
    _undefinedDataAllowed = schema.isUndefinedDataAllowed();
    if (schema.getAreaNames() != null) {
      _documentAreas = schema.getAreaNames();
    }
    if (schema.getDescription() != null &&
        schema.getDescription().trim().length() != 0) {
      _description = schema.getDescription();
    }
    _floatingRecord = schema.getFloatingRecord();

  }


  /**
   * Delimiters are built from an empty IData when the key is missing or its value is not an IData,
   * so _delimiters is set unless parsing stops first. The other parts are read only when their key
   * exists, and their values are cast directly to the expected type.
   */
  public FFSchema(IData data, ErrorCollector errors) {
    IDataCursor cur;
    Object obj;


    // If the error limit is reached, the exception is swallowed here and the parts not yet read
    // keep their default values.
    try {
      cur = data.getCursor();
      errors.enteringLayer("FFSchema");
      if (cur.first(DELIMITERS_KEY)) {
        obj = cur.getValue();
        if (!(obj instanceof IData)) {
          obj = IDataFactory.create();
        }
        errors.enteringLayer(DELIMITERS_KEY);
        _delimiters = new Delimiters((IData)obj,
                             errors);
        errors.exitingLayer();
      }
      else {
        _delimiters = new Delimiters(IDataFactory.create(),
                             errors);

      }
      if (cur.first(DOCUMENT_STRUCTURE_KEY)) {
        errors.enteringLayer(DOCUMENT_STRUCTURE_KEY);
        _documentStructure = new DocumentStructure((IData)cur.getValue(),
                                        errors);
        errors.exitingLayer();
      }
      if (cur.first(RECORD_PARSER_KEY)) {
        errors.enteringLayer(RECORD_PARSER_KEY);
        _recordParser = new RecordParser((IData)cur.getValue(),
                                         errors);
        errors.exitingLayer();
      }
      if (cur.first(DEFAULT_RECORD_REFERENCE_KEY)) {
        errors.enteringLayer(DEFAULT_RECORD_REFERENCE_KEY);
        _defaultRecordReference = new DefaultRecordReference((IData)
                                               cur.getValue(),
                                                errors);
        errors.exitingLayer();
      }
      if (cur.first(RECORD_IDENTIFIER_KEY)) {
        errors.enteringLayer(RECORD_IDENTIFIER_KEY);
        _recordIdentifier = new RecordIdentifier((IData)cur.getValue(),
                                             errors);
        errors.exitingLayer();
      }
      if (cur.first(UNDEFINED_DATA_ALLOWED_KEY)) {
        // Any value other than a case-insensitive "true", including null, yields false; for
        // example "TRUE" gives true and "yes" gives false.
        _undefinedDataAllowed =
            "true".equalsIgnoreCase((String) cur.getValue());
      }
      if (cur.first(DOCUMENT_AREAS_KEY)) {
        _documentAreas = (String[])cur.getValue();
      }
      if (cur.first(DESCRIPTION_KEY)) {
        _description = (String)cur.getValue();
        // A whitespace-only description is stored as null, the same rule as setDescription and the
        // DocumentDefinition constructor.
        if (_description != null  &&
            _description.trim().length() == 0) {
              _description = null;
        }
      }
      if(cur.first(FLOATING_RECORD_KEY)) {
          _floatingRecord = (String)cur.getValue();
      }else {
          _floatingRecord = null;
      }
      errors.exitingLayer();
      cur.destroy();
    }
    catch (TooManyErrorsException ex) {
    }
  }


//--- <\Constructors> ---


//--- <Public Methods> ---

  /** 
  * Returns null if too many errors occur.
  */
  public DocumentDefinition getAsBoundClass(Namespace ns,
                                            NSPackage pkg,
                                            NSName nsName,
                                            ErrorCollector errors)
  {
    DocumentDefinition retval;
    interfaces.RecordParser parser;


    // The FFSchema layer is entered before the try; a TooManyErrorsException at any point discards
    // the partly built definition.
    errors.enteringLayer("FFSchema");
    retval = null;
    try {
      retval = new DocumentDefinition(ns, pkg, nsName);
      if (_delimiters != null) {
        errors.enteringLayer(DELIMITERS_KEY);
        retval.setDelimiterExtractorContainer(_delimiters.getAsBoundClass(errors));
        errors.exitingLayer();
      }
      else {
        // Without delimiters an empty container is still set, so validateSchema can query it.
        retval.setDelimiterExtractorContainer(new DelimiterExtractorContainer(null));
      }
      if (_documentStructure != null) {
        errors.enteringLayer(DOCUMENT_STRUCTURE_KEY);
        retval.setNodeUsageContainer(_documentStructure.getAsBoundClass(errors));
        errors.exitingLayer();
      }
      if (_recordParser != null) {
        errors.enteringLayer(RECORD_PARSER_KEY);
        parser = _recordParser.getAsBoundClass(errors);
        retval.setRecordParser(parser);
        // This runs after the delimiters are set, so for an EDI parser the implied EDI container
        // replaces any configured delimiters.
        if (parser instanceof EDIRecordParser) {
        // For EDI documents, create a implied EDI DelimiterExtractor object.
          retval.setDelimiterExtractorContainer(DelimiterExtractorContainer.getEDIExtractor());
        }
        errors.exitingLayer();
      }
      if (_defaultRecordReference != null) {
        errors.enteringLayer(DEFAULT_RECORD_REFERENCE_KEY);
        errors.enteringNamedLayer(DEFAULT_RECORD_REFERENCE_KEY);
        // Any Exception from building the default record is caught here, leaving the record with
        // no ID unset while the remaining parts are still applied; both layers entered above are
        // exited either way.
        try {
          retval.setRecordWithNoID(_defaultRecordReference.getAsBoundClass(errors));
        }
        catch (Exception ex) {
        }
        errors.exitingLayer();
        errors.exitingNamedLayer();
      }
      if (_recordIdentifier != null) {
        errors.enteringLayer(RECORD_IDENTIFIER_KEY);
        retval.setRecordIdentifier(_recordIdentifier.getAsBoundClass(errors));
        errors.exitingLayer();
      }
      retval.allowUndefinedData(_undefinedDataAllowed);
      if (_documentAreas != null) {
        retval.setAreaNames(_documentAreas);
      }
      if (_description != null) {
        retval.setDescription(_description);
      }
      retval.setFloatingRecord(_floatingRecord);
      // Validation runs last so it checks the fully assembled definition, including any EDI
      // delimiter replacement and the default record.
      validateSchema(retval, errors);
      errors.exitingLayer();
    }
    catch (TooManyErrorsException ex) {
      retval = null;
    }
    return retval;
  }


  /**
   * Adds a warning when there are neither records nor a default record, and an error when a
   * delimiter parser has no record delimiter, when hasNthField finds a field that needs a field
   * delimiter, or when hasComposite finds one that needs a subfield delimiter. The container is
   * used without a null check, so the document must already have a delimiter container set, as
   * getAsBoundClass does before calling here.
   */
  public void validateSchema(DocumentDefinition document, ErrorCollector errors) {
    HashMap allRecords;
    NodeUsage defaultRecord;
    DelimiterExtractorContainer container;
    interfaces.RecordParser parser;


    allRecords = document.getAllRecords();
    defaultRecord = document.getRecordWithNoID();
    if ((allRecords == null || allRecords.size() == 0) &&
        defaultRecord == null){
      errors.addWarning(Resources.getLocalizedMessage(Resources.NO_RECORDS_DEFINIED));
    }
    container = document.getDelimiterExtractorContainer();

    parser = document.getRecordParser();
    // When no record parser is set, instanceof is false and no record-delimiter error is raised.
    if (parser instanceof DelimiterParser &&
        !(container.hasRecordDelimiter())) {
      errors.addError(Resources.getLocalizedMessage(Resources.NO_RECORD_DELIMITER_DEFINED));
    }

    /*
     * Normally if a record has more than one field then a
     * Field Delimiter will need to be defined.  However, if the record
     * does not NthField defined, then a Field Delimiter might not be
     * necessary.
     */
    if (allRecords != null && hasNthField(allRecords) && !(container.hasFieldDelimiter())) {
      errors.addError(Resources.getLocalizedMessage(Resources.NO_FIELD_DELIMITER_DEFINED));
    }

    /*
     * Normally if a record has subfields then a
     * subfield Delimiter will need to be defined.  However, if the record
     * does not subfields, then a Subfield Delimiter might not be
     * necessary.
     */
    if (allRecords != null && hasComposite(allRecords) && !(container.hasSubFieldDelimiter())) {
      errors.addError(Resources.getLocalizedMessage(Resources.NO_COMPOSITE_DELIMITER_DEFINED));
    }


  }


  /**
   * Returns true at the first direct child of any record located by an NthFieldExtractor or
   * IDNodeExtractor with a field index other than 0. For example, a record whose fields all sit at
   * index 0 gives false, while one field at index 2 gives true, meaning a field delimiter is
   * required.
   */
  public static boolean hasNthField(HashMap allRecords) {
    Iterator it;
    String key;
    NodeUsage usage;
    NodeDefinition def;
    NodeUsage[] kids;
    interfaces.NodeExtractor extractor;

    it = allRecords.keySet().iterator();
    while (it.hasNext()) {
      key = (String)it.next();
      usage =(NodeUsage)allRecords.get(key);
      // A StorageException while resolving a record skips only that record; the search continues
      // with the next key.
      try {
        def = usage.getRelatedNode();
        if (def != null) {
          kids = def.getNodeUsages();
          if (kids != null) {
            for (int i = 0; i < kids.length; i++) {
              extractor = kids[i].getExtractor();
              // A fixed-value extractor wraps another one, and the wrapped extractor carries the
              // field position.
              if (extractor instanceof NodeExtractorImpl.FixedValueExtractor) {
                extractor = ((NodeExtractorImpl.FixedValueExtractor)extractor).getBaseExtractor();
              }
              if (extractor instanceof NodeExtractorImpl.NthFieldExtractor ||
                  extractor instanceof NodeExtractorImpl.IDNodeExtractor) {
                if (extractor.getFieldIndex() != 0) {
                  return true;
                }
              }
            }
          }
        }
      }
      catch (StorageException ex) {
      }
    }

    return false;
  }


  /**
   * Returns true when any record has a direct composite child at a field index other than 0, or a
   * composite at index 0 whose subfields include an NthFieldExtractor. Example: a composite at
   * index 1 returns true at once, while one at index 0 with no NthFieldExtractor subfield does not
   * count.
   */
  public static boolean hasComposite(HashMap allRecords) {
    Iterator it;
    String key;
    NodeUsage usage;
    NodeDefinition def;
    NodeUsage[] kids;
    NodeUsage[] subfields;
    interfaces.NodeExtractor extractor;
    interfaces.NodeExtractor subExtractor;


    it = allRecords.keySet().iterator();
    while (it.hasNext()) {
      key = (String)it.next();
      usage =(NodeUsage)allRecords.get(key);
      try {
        def = usage.getRelatedNode();
        if (def != null) {
          kids = def.getNodeUsages();
          if (kids != null) {
            for (int i = 0; i < kids.length; i++) {
              extractor = kids[i].getExtractor();
              if (extractor instanceof NodeExtractorImpl.FixedValueExtractor) {
                extractor = ((NodeExtractorImpl.FixedValueExtractor)extractor).
                                                getBaseExtractor();
              }
              if (extractor instanceof NodeExtractorImpl.CompositeExtractor) {
                if (extractor.getFieldIndex() == 0) {
                  subfields = kids[i].getRelatedNode().getNodeUsages();
                  // Subfield extractors are checked as they are, without unwrapping fixed-value
                  // extractors.
                  for (int j = 0; j < subfields.length; j++) {
                    subExtractor = subfields[j].getExtractor();
                    if (subExtractor instanceof NodeExtractorImpl.NthFieldExtractor) {
                      return true;
                    }
                  }
                  // An index-0 composite with no nth-field subfield does not decide the result;
                  // the scan moves on to the next child.
                  continue;
                }
                else {
                  return true;
                }
              }
            }
          }
        }
      }
      catch (StorageException ex) {
      }
    }
    return false;
  }


  /**
   * Writes only the parts that are set; the undefined-data flag is always written as "true" or
   * "false", which the IData constructor reads back to the same value. On TooManyErrorsException
   * the partly filled IData is returned.
   */
  public IData getAsIData(ErrorCollector errors) {
    IData retval;
    IDataCursor cur;
    String[] tmp;

    retval = IDataFactory.create();
    try {
      errors.enteringLayer("FFSchema");
      cur = retval.getCursor();
      if (_delimiters != null) {
        errors.enteringLayer(DELIMITERS_KEY);
        IDataUtil.put(cur, DELIMITERS_KEY, _delimiters.getAsIData(errors));
        errors.exitingLayer();
      }
      // An empty document structure is left out, so reading the result back leaves
      // _documentStructure null.
      if (_documentStructure != null && !(_documentStructure.isEmpty())) {
        errors.enteringLayer(DOCUMENT_STRUCTURE_KEY);
        IDataUtil.put(cur, DOCUMENT_STRUCTURE_KEY,
                      _documentStructure.getAsIData(errors));
        errors.exitingLayer();
      }
      if (_recordParser != null) {
        errors.enteringLayer(RECORD_PARSER_KEY);
        IDataUtil.put(cur, RECORD_PARSER_KEY,
                      _recordParser.getAsIData(errors));
        errors.exitingLayer();
      }
      if (_defaultRecordReference != null) {
        errors.enteringLayer(DEFAULT_RECORD_REFERENCE_KEY);
        IDataUtil.put(cur, DEFAULT_RECORD_REFERENCE_KEY,
                      _defaultRecordReference.getAsIData(errors));
        errors.exitingLayer();
      }
      if (_recordIdentifier != null) {
        errors.enteringLayer(RECORD_IDENTIFIER_KEY);
        IDataUtil.put(cur, RECORD_IDENTIFIER_KEY,
                      _recordIdentifier.getAsIData(errors));
        errors.exitingLayer();
      }
      IDataUtil.put(cur, UNDEFINED_DATA_ALLOWED_KEY,
                    String.valueOf(_undefinedDataAllowed));
      if (_documentAreas != null) {
        // String.valueOf turns a null area name into the text "null", so an array {"A", null} is
        // written as {"A", "null"}.
        tmp = new String[_documentAreas.length];
        for (int i = 0; i < tmp.length; i++) {
          tmp[i] = String.valueOf(_documentAreas[i]);
        }
        IDataUtil.put(cur, DOCUMENT_AREAS_KEY, tmp);
      }
      // Floating Record
      if(_floatingRecord != null && _floatingRecord.trim().length() > 0) {
          
          // Only a non-blank floating record is written; when reading, a missing key gives null.
          IDataUtil.put(cur,FLOATING_RECORD_KEY,_floatingRecord);
      }
      if (_description != null) {
        IDataUtil.put(cur, DESCRIPTION_KEY,
            _description);
      }
      cur.destroy();
      errors.exitingLayer();
    }
    catch (TooManyErrorsException ex) {
    }
    
    return retval;
  }
//--- <\Public Methods> ---

  public Delimiters getDelimiters()
  {
    return _delimiters;
  }

  public void setDelimiters(Delimiters delimiters)
  {
    _delimiters = delimiters;
  }

  public DocumentStructure getDocumentStructure()
  {
    return _documentStructure;
  }

  public void setDocumentStructure(DocumentStructure documentStructure)
  {
    _documentStructure = documentStructure;
  }

  public RecordParser getRecordParser()
  {
    return _recordParser;
  }

  public void setRecordParser(RecordParser recordParser)
  {
    _recordParser = recordParser;
  }
	
  public DefaultRecordReference getDefaultRecordReference()
  {
    return _defaultRecordReference;
  }

  public void setDefaultRecordReference(DefaultRecordReference defaultRecordReference)
  {
    _defaultRecordReference = defaultRecordReference;
  }

  public RecordIdentifier getRecordIdentifier()
  {
    return _recordIdentifier;
  }

  public void setRecordIdentifier(RecordIdentifier recordIdentifier)
  {
    _recordIdentifier = recordIdentifier;
  }

  public boolean getUndefinedDataAllowed()
  {
    return _undefinedDataAllowed;
  }

  public void setUndefinedDataAllowed(boolean undefinedDataAllowed)
  {
    _undefinedDataAllowed = undefinedDataAllowed;
  }

  public String[] getDocumentAreas()
  {
    return _documentAreas;
  }

  public void setDocumentAreas(String[] documentAreas)
  {
    _documentAreas = documentAreas;
  }

  /**
   * Blank values are stored as null so getAsIData omits them; for example "  " becomes null while
   * " x " is kept untrimmed.
   */
  public void setDescription(String description) {
    if (description != null &&
        description.trim().length() == 0) {
      _description = null;
    }
    else {
      _description = description;
    }
  }

  public String getDescription() {
    return _description;
  }
}
