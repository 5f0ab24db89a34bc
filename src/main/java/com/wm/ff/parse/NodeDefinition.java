package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataCodable;

/**
 *
 *  This class provides convenience methods for setting and
 *  retrieving common node definition information.
 *
 */
public class NodeDefinition 
           implements IDataCodable
{
	/**
	 *  Scope IData key
	 */
	public static final  String  SCOPE_KEY = "Scope";
	
	/**
	 *  Type IData key
	 */
	public static final  String  TYPE_KEY = "Type";
	
	/**
	 *  DataType IData key
	 */
	public static final  String  DATA_TYPE_KEY = "DataType";
	
	/**
	 *  NodeValidator IData key
	 */
	public static final  String  NODE_VALIDATOR_KEY = "NodeValidator";
	
	/**
	 *  NodeUsages IData key
	 */
	public static final  String  NODE_USAGES_KEY = "NodeUsages";
	
	/**
	 *  FormatService IData key
	 */
	public static final  String  FORMAT_SVC_KEY = "FormatService";
	
	public static final  String  CHECK_FIELDS_KEY = "CheckFields";
	
	public static final  String  ALTERNATE_NAME_KEY = "AlternateName";
	public static final  String  ALTERNATE_NAME_FOR_RECORD_KEY = "AlternateNameForRecord";
	
	public static final  String  DESCRIPTION_KEY = "Description";
	
	public static final  String  DATA_TYPE_STRING_KEY = "DataTypeString";
	
	public static final  String ID_CODE_KEY = "IDCode";
	
  /**
   *  The constant used to identify a Record definition.
   */
  public static final short RECORD_DEF = 0;
	public static final Short RECORD_DEF_OBJ = Short.valueOf( RECORD_DEF );

  /**
   *  The constant used to identify a Composite definition.
   */
  public static final short COMPOSITE_DEF = 1;
	public static final Short COMPOSITE_DEF_OBJ = Short.valueOf( COMPOSITE_DEF );

  /**
   *  The constant used to identify a Field definition.
   */
  public static final short FIELD_DEF = 2;
  public static final Short FIELD_DEF_OBJ = Short.valueOf( FIELD_DEF );
	
	public static final String DIRECTION_CONVERT_TO_VALUES = "convertToValues";
	public static final String DIRECTION_CONVERT_TO_STRING = "convertToString";
	
  /**
   * Filled once by the static block below; indexed by the node kind constants RECORD_DEF,
   * COMPOSITE_DEF and FIELD_DEF, so their values 0, 1 and 2 must stay the array positions.
   */
  public static String [] TYPE_NAMES = null;
	
	static {
		// If message lookup fails at class load for any reason, English fallback labels are used
		// so the class still initializes.
		try {
			TYPE_NAMES = new String[] {
				Util.getMessage(NodeDefinition.MSG_RECORD_TYPE),
				Util.getMessage(NodeDefinition.MSG_COMPOSITE_TYPE),
				Util.getMessage(NodeDefinition.MSG_FIELD_TYPE)
			};
		}
		catch (Throwable t) {
			TYPE_NAMES = new String[] {
					"record (default)",
					"composite (default)",
					"field (default)",
				};
		}
	}

  /**
   *  The type of data represented by this field.
   */
  public static final short UNDEFINED_TYPE = 99;
  public static final short DATE_TYPE = 100;
  public static final short TIME_TYPE = 101;
  public static final short ALPHA_TYPE = 102;
  public static final short NUM_TYPE = 103;
  public static final short ALPHA_NUM_TYPE = 104;
  public static final short ID_TYPE = 105;
	public static final short OTHER_TYPE = 106;
	public static final short R_TYPE = 107;
	public static final short B_TYPE = 108;
	public static final short NUM1_TYPE = 109;
	public static final short NUM2_TYPE = 110;
	public static final short NUM3_TYPE = 111;
	public static final short NUM4_TYPE = 112;
	public static final short NUM5_TYPE = 113;
	public static final short NUM6_TYPE = 114;
	public static final short NUM7_TYPE = 115;
	public static final short NUM8_TYPE = 116;
	public static final short NUM9_TYPE = 117;
	public static final short NUM0_TYPE = 118;

  short _type;
	short _dataType = UNDEFINED_TYPE;
  protected interfaces.NodeValidator _validator;
  protected NodeUsage[] _usages;
  protected NSName _formattingService;
	
	protected boolean _checkFields = false;
	
	protected String _description;
	protected String _alternateName;
	
	/** alternate name for the record itself */
	protected String _alternateNameForRecord;
	
	/**
	 * The data type string composed of the data type and the optional length
	 */
	protected String _dataTypeString; 
	
	/**
	 * The IDCode associated with this element
	 */
	protected String _idCode;
	
  public NodeDefinition()
  {
  }

  public NodeDefinition( short type )
  {
    _type =  type ;
  }

  public void  setDataType( short dataType )
	{
		_dataType = dataType;
	}
	
	public short getDataType( )
	{
		return _dataType;
	}
	
  public void  setValidator( interfaces.NodeValidator validator )
	{
		_validator = validator;
	}
	
	public interfaces.NodeValidator getValidator( )
	{
		return _validator;
	}
	
  public void setFormatService( NSName formattingService )
	{
		_formattingService = formattingService;
	}
	
	public NSName getFormatService( )
	{
		return _formattingService;
	}
	
  public short getType( )
	{
		return _type; 
	}
	
  public void setNodeUsages( NodeUsage[] usages )
	{
		_usages = usages;
	}
	
	public NodeUsage[] getNodeUsages( )
	{
		return _usages;
	}

  /**
   *  Returns the IData representation of this object.
   */
  public IData getIData()
  {
    // Type and DataType are stored as decimal strings, and setIData parses them back with
    // Short.parseShort, so both sides must keep this format.
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    
    try
    {
      cur.insertAfter( TYPE_KEY, String.valueOf( _type ) );
			cur.insertAfter( DATA_TYPE_KEY, String.valueOf( _dataType ) );
			// The validator and usages go in as objects, not strings, so a round trip through copy
			// depends on the encoder handling them.
			cur.insertAfter( NODE_VALIDATOR_KEY, _validator );
      cur.insertAfter( NODE_USAGES_KEY, _usages );

			// Always written as "true" or "false"; setIData treats anything other than a
			// case-insensitive "true" as false.
			cur.insertAfter( CHECK_FIELDS_KEY, _checkFields ? "true" : "false" );

			if ( _formattingService != null )
				cur.insertAfter( FORMAT_SVC_KEY, _formattingService.toString() );
				
			String desc = getDescription();
			// The record's alternate name has its own key, written even when null, so that setIData
			// can tell it from data that keeps one alternate name for both.
			if ( _alternateName != null )
			{
				cur.insertAfter( ALTERNATE_NAME_KEY, _alternateName );
			}
			cur.insertAfter( ALTERNATE_NAME_FOR_RECORD_KEY, _alternateNameForRecord );
			if ( desc != null )
			{
				cur.insertAfter( DESCRIPTION_KEY, desc );
			}
			
			if ( _dataTypeString != null )
			{
				cur.insertAfter( DATA_TYPE_STRING_KEY, _dataTypeString );
			}
			
			if ( _idCode != null )
			{
				cur.insertAfter( ID_CODE_KEY, _idCode );
			}
    }
    finally
    {
      cur.destroy();
    }

    return retval;
  }

  /**
   *  Implementation method to set this object's IData representation.
   */   
  public void setIData( IData data )
  {
    // A null argument leaves every field unchanged, including the data type default below.
    if ( data != null )
    {
      IDataCursor cur = data.getCursor(); 

      try
      {
        // defaults 
				_dataType = UNDEFINED_TYPE;

        if ( cur.first( TYPE_KEY ) )
        {
          String tmp = (String)cur.getValue();
          // A value that is not a valid short throws NumberFormatException and stops loading
          // partway, leaving later fields unread.
          _type = Short.parseShort( tmp );
        }

        if ( cur.first( DATA_TYPE_KEY ) )
        {
          String tmp = (String)cur.getValue();
          _dataType = Short.parseShort( tmp );
        }

        if ( cur.first( NODE_VALIDATOR_KEY ) )
        {
					Object  tmp = cur.getValue();
					_validator = (interfaces.NodeValidator)tmp;
        }

        if ( cur.first( NODE_USAGES_KEY ) )
        {
          IDataCodable [] tmp = (IDataCodable[])cur.getValue();
          // The stored array is converted element by element into NodeUsage, since the encoded
          // form may come back typed only as IDataCodable.
          _usages = (NodeUsage[])Util.convertArray( tmp, NodeUsage.class );
        }

        if ( cur.first( FORMAT_SVC_KEY ) )
        {
          String tmp = (String)cur.getValue();
          _formattingService = NSName.create( tmp );
        }

				// Reset before reading so an absent key means no field checking, not the previous
				// setting.
				_checkFields = false;
        if ( cur.first( CHECK_FIELDS_KEY ) )
        {
          String tmp = (String)cur.getValue();
					
					if ( "true".equalsIgnoreCase( tmp ) )
						_checkFields = true;
        }

        // One stored alternate name sets both the element and record names, unless the record's
        // has its own key; each setter strips CR/LF.
        if ( cur.first( ALTERNATE_NAME_KEY ) )
        {
          String altName = (String)cur.getValue();
					setAlternateName( altName );
					setAlternateNameForRecord( altName );
        }
        if ( cur.first( ALTERNATE_NAME_FOR_RECORD_KEY ) )
        {
          setAlternateNameForRecord( (String)cur.getValue() );
        }

        if ( cur.first( DESCRIPTION_KEY ) )
        {
          setDescription( (String)cur.getValue() );
        }
				
        if ( cur.first( DATA_TYPE_STRING_KEY ) )
        {
          _dataTypeString = (String)cur.getValue();
        }
				
      
				if ( cur.first( ID_CODE_KEY ) )
				{
					_idCode = (String)cur.getValue();
				}
			
      }
      finally
      {
        cur.destroy();
      }
    }
  }

  public String toString()
  {
    String retval = "NodeDefinition: validation = " + _validator + "; type = " + getTypeName();
		
		if ( _usages != null )
		{
			for ( int i = 0 ; i < _usages.length ; i++ )
			{
				retval += "\n\t" + _usages[i].toString();
			}
		}
		
		return retval;
  }
	
	public String getTypeName( ) 
	{
		// Out-of-range types, such as 5 or a negative value, get a localized unknown-type message
		// with the number instead of throwing.
		if ( ( _type < 0 ) || ( _type >=TYPE_NAMES.length ) )
			return Util.getMessage( MSG_UNKNOWN_TYPE, String.valueOf( _type ) );
		else
			return TYPE_NAMES[ _type ];
	}

	public static String getTypeName( int type ) 
	{
		if ( ( type < 0 ) || ( type >=TYPE_NAMES.length ) )
			return Util.getMessage( MSG_UNKNOWN_TYPE, String.valueOf( type ) );
		else
			return TYPE_NAMES[ type ];
	}
	
	/**
	 * Return whether or not field checking should
	 * be done
	 */
	public boolean checkFields( )
	{
		return _checkFields;
	}

	/**
	 * Set whether or not to perform field checking
	 */
	public void setFieldCheck( boolean check )
	{
		_checkFields = check;
	}
	
	
	/**
	 * Return the description of this element
	 */
	public String getDescription( )
	{
		return _description;
	}

	/**
	 * Set the description for this element.
	 */
	public void setDescription( String string )
	{
		_description = string;
	}
	
	/**
	 * Return the alternate name of this element, or null if it is blank
	 */
	public String getAlternateName( )
	{
		// A blank or whitespace-only name is reported as null, so callers only need a null check.
		String retval = _alternateName;
		if ( retval != null && retval.trim().length() == 0 )
			retval = null;
			
		return retval;
	}

	/**
	 * Set the alternate name for this element, stripping CR/LF characters
	 */
	public void setAlternateName( String string )
	{
		_alternateName = Util.trimCRLF( string );
	}
	
	/**
	 * Set the data_type_string and derive the data type from it
	 */
	public void setDataTypeString( String dts )
	{
		// Only the code before the first comma is mapped, so "N2,10" gives NUM2_TYPE. A comma at
		// position 0 is not split, and the whole string is looked up.
		if ( dts != null )
		{
			// only grab the part before the comma if it exists
			int commaIndex = dts.indexOf( ',' );
			
			String dt = dts;
			
			if ( commaIndex > 0 )
			{
				dt = dts.substring( 0, commaIndex );
			}
			short datatype = getDataType(dt);
			
			setDataType( datatype );
		}
		else
		{
			setDataType( UNDEFINED_TYPE );
		}
		
		// The full string, length included, is kept as it was given, even when the code is not
		// recognized.
		_dataTypeString = dts;
	}

	/**
	 * Return the data_type_string for this element
	 */
	public String getDataTypeString( )
	{
		return _dataTypeString;
	}

	/**
	 * Set the IDCode associated with this element
	 *
	 */
	public void setIDCode( String idCode )
	{
		_idCode = idCode;
	}

	/**
	 * Return the id code for this element
	 */
	public String getIDCode( )
	{
		return _idCode;
	}

	/**
	 * Matching is exact and case-sensitive; unknown codes, null and "n2" all give UNDEFINED_TYPE.
	 */
	public static short getDataType( String typeDef )
	{
		short dataType = UNDEFINED_TYPE;

		if ( "ID".equals(typeDef) ) {
			dataType = ID_TYPE;
		}
		else if ( "AN".equals(typeDef) ) {
			dataType = ALPHA_NUM_TYPE;
		}
		else if ( "A".equals(typeDef) ) {
			dataType = ALPHA_TYPE;
		}
		else if ( "DT".equals(typeDef) ) {
			dataType = DATE_TYPE;
		}
		else if ( "TM".equals(typeDef) ) {
			dataType = TIME_TYPE;
		}
		else if ( "R".equals(typeDef) ) {
			dataType = R_TYPE;
		}
		else if ( "B".equals(typeDef) ) {
			dataType = B_TYPE;
		}
		else if ( "N".equals(typeDef) ) {
			dataType = NUM_TYPE;
		}
		else if ( "N0".equals(typeDef) ) {
			dataType = NUM0_TYPE;
		}
		else if ( "N1".equals(typeDef) ) {
			dataType = NUM1_TYPE;
		}
		else if ( "N2".equals(typeDef) ) {
			dataType = NUM2_TYPE;
		}
		else if ( "N3".equals(typeDef) ) {
			dataType = NUM3_TYPE;
		}
		else if ( "N4".equals(typeDef) ) {
			dataType = NUM4_TYPE;
		}
		else if ( "N5".equals(typeDef) ) {
			dataType = NUM5_TYPE;
		}
		else if ( "N6".equals(typeDef) ) {
			dataType = NUM6_TYPE;
		}
		else if ( "N7".equals(typeDef) ) {
			dataType = NUM7_TYPE;
		}
		else if ( "N8".equals(typeDef) ) {
			dataType = NUM8_TYPE;
		}
		else if ( "N9".equals(typeDef) ) {
			dataType = NUM9_TYPE;
		}

		return dataType;
	}

	/**
	 * Deep copy by encoding to a string and decoding again, so the copy holds only what getIData
	 * writes and setIData reads back.
	 */
	public NodeDefinition copy( ) {
		String tmp = Util.encodeIData( getIData() );
		IData copy = Util.decodeString( tmp );

		NodeDefinition retval = new NodeDefinition();
		retval.setIData( copy );
		return retval;
	}

	/**
	 * Return the alternate name of the record itself, or null if it is blank
	 */
	public String getAlternateNameForRecord( )
	{
		String retval = _alternateNameForRecord;
		if ( retval != null && retval.trim().length() == 0 )
			retval = null;
			
		return retval;
	}

	/**
	 * Set the alternate name for the record itself, stripping CR/LF characters
	 */
	public void setAlternateNameForRecord( String string )
	{
		_alternateNameForRecord = Util.trimCRLF( string );
	}

	public static final  String MSG_KEY                         = "000005.";
  public static final  String MSG_RECORD_TYPE                 = MSG_KEY + "000000";
	public static final  String MSG_COMPOSITE_TYPE              = MSG_KEY + "000001";
	public static final  String MSG_FIELD_TYPE                  = MSG_KEY + "000002";
	public static final  String MSG_UNKNOWN_TYPE                = MSG_KEY + "000003";
  
}
