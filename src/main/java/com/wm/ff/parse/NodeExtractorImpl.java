/*
 * Holds the node extractors: each one reads a node's value out of a ParsedElement in
 * getRawElement, may reshape it in getWrappedElement, and writes a value back through a Composer
 * in compose, while getIData and setIData save and restore its settings. NthFieldExtractor picks
 * one child field by index, and CompositeExtractor and IDNodeExtractor extend it, inheriting its
 * index persistence. FixedPosExtractor reads a character range of the raw data instead.
 * FixedValueExtractor wraps another extractor and substitutes a fixed value whenever that one
 * yields nothing. CompositeExtractor needs its parent NodeUsage set before it can extract, and the
 * trailing constants are message keys for the localized texts used here.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

/**
 * Classes nested in an interface are implicitly public and static, and its fields are implicitly
 * public static final, so this type serves only as a container.
 */
public interface NodeExtractorImpl
{

	/**
	 * Decorates another extractor: reading and composing both go through the base, with the fixed
	 * value standing in for a null or blank value in either direction.
	 */
	class FixedValueExtractor
		implements interfaces.NodeExtractor
	{
		protected String 				_fValue;
		protected interfaces.NodeExtractor _base;

		public static final String IDATA_KEY_FIXED_VALUE = "FixedValue";
		public static final String IDATA_KEY_BASE = "BaseExtractor";

		public FixedValueExtractor()
		{
		}

		public FixedValueExtractor( String value,
																interfaces.NodeExtractor base
															)
		{
			_fValue = value;
			_base = base;
		}

		/**
		 * Reports -1 instead of the base extractor's index.
		 */
		public int getFieldIndex()
		{
			return -1;
		}

		public String getFixedValue()
		{
			return _fValue;
		}
		
		public interfaces.NodeExtractor getBaseExtractor()
		{
			return _base;
		}
		
		public void setFixedValue( String fValue )
		{
			_fValue = fValue;
		}
		
		public void setBaseExtractor( interfaces.NodeExtractor base )
		{
			_base = base;
		}
		

		public Object getRawElement( ParsedElement element,
                                     ParseStatus   parseStatus,
                                     ErrorTracker  errorTracker
                                   )
		{
			// A base extractor must be set before this is called, since it is dereferenced without
			// a check.
			Object retval = _base.getRawElement( element, parseStatus, errorTracker );

      // Because && binds tighter than ||, this means null, or a String that is blank after
      // trimming; for example "   " becomes the fixed value, "abc" is kept, and a non-String such
      // as an IData is kept.
      if ( retval == null || retval instanceof String && ( (String) retval ).trim().length() == 0 )
      {
        retval = _fValue;
      }
			

			return retval;
		}
		
		public Object getWrappedElement( Object element )
		{
			return _base.getWrappedElement( element );
		}

		public void compose( Object obj, Composer composer )
		{
      // The same substitution as in getRawElement, applied to the outgoing value before the base
      // extractor composes it.
      if ( obj == null || obj instanceof String && ( (String) obj ).trim().length() == 0 )
      {
        obj = _fValue;
      }

			_base.compose( obj, composer );
		}

		public void	setNodeUsage( NodeUsage nodeUsage )
		{
		}
		
		public IData getIData()
		{
			// The base extractor is stored as an object under its own key, and setIData casts it
			// back from there.
			return IDataFactory.create( new Object[][] { 
	                                             { IDATA_KEY_FIXED_VALUE, _fValue },
	                                             { IDATA_KEY_BASE, _base }
	                                            });
		}
		
		public void setIData( IData data )
		{
			// Unlike NthFieldExtractor.setIData, there is no null check, so data must be non-null;
			// any key that is absent leaves the current value unchanged.
			IDataCursor cur = data.getCursor();
			if ( cur.first( IDATA_KEY_FIXED_VALUE ) )
				_fValue = (String)cur.getValue();
			
			if ( cur.first( IDATA_KEY_BASE ) )
				_base = (interfaces.NodeExtractor)cur.getValue();
				
			cur.destroy();
		}

		public String toString()
		{
			// Also calls the base's toString, so the base must be set here as well.
			return Util.getBasicMessage( FIXED_VAL_TO_STRING, new Object[] { _fValue, _base.toString() } );
		}
		
	}

	/**
	 *  Represents an item contained within a composite field.  This extractor
	 *  and it's subclasses are used to hold the NodeUsage object that defines
	 *  information about the data contained by this item.
	 *
	 *
	 */
	class CompositeExtractor
		extends NthFieldExtractor
	{
		/**
		 * The usage whose related NodeDefinition describes the subfields; both setNodeUsage and
		 * setParentNodeUsage set it.
		 */
		protected 	NodeUsage 	_parentNodeUsage;
		
		public CompositeExtractor()
		{
		}

		public CompositeExtractor( int fieldIndex )
		{
			super( fieldIndex );
		}


		public NodeUsage getParentUsage()
		{
			return _parentNodeUsage;
		}
		
		public void setParentNodeUsage( NodeUsage usage )
		{
			_parentNodeUsage = usage;
		}

		/**
		 *  Returns a string representation of this object's contents.
		 *
		 *  @return  A string representation of this object's contents.
		 */
		public String toString()
		{
			return Util.getBasicMessage( COMPOSITE_TO_STRING, new Object[] { Integer.valueOf( _fieldIndex ) } );
		}

		/**
		 * getRawElement already returns an IData, so the value passes through unchanged.
		 */
		public Object getWrappedElement( Object element )
		{
			return element;
		}
		
    public void compose( Object obj, Composer composer )
		{
			// Any value that is not a Composer, null included, puts a null Composer at this index.
			if ( obj instanceof Composer )
			{
				composer.put( (Composer)obj, _fieldIndex );
			}
      else
      {
        composer.put( (Composer) null, _fieldIndex );
      }
		}

		public Object getRawElement( ParsedElement element,
                                 ParseStatus   parseStatus,
                                 ErrorTracker  errorTracker
                               )
		{
			IData retval = null;

			// Get the field that corresponds to the field index
			int pos = _fieldIndex;
			
			// Checked before the bounds test, so a missing parent usage throws even when element
			// is null or the index is out of range.
			if ( _parentNodeUsage == null )
				throw new RuntimeException( Util.getMessage( MSG_INVALID_COMP_EXTRACTOR ) );

			// An index outside the children yields null without recording an error.
			if ( element != null && pos >= 0 && pos < element.getChildCount() )
			{
				ParsedElement value = element.get( pos );

        try {

          // Extract the elements using the related (child) NodeDefinition
          NodeDefinition def = _parentNodeUsage.getRelatedNode();

  				// Guard against a composite without a definition
  				if ( def == null )
  					throw new RuntimeException( "Could not find find definition for Composite: " + _parentNodeUsage.getKey() );

          ExistanceCheck check = new ExistanceCheck();

  				// The ExistanceCheck is filled during extraction and then handed to the validator,
  				// so the validator can only run after this call.
  				retval = parseStatus.extractElements( value, errorTracker, def, check, _parentNodeUsage.getMaxOccur() );
          // When extraction returns null, the tracker's running errors are cleared instead of
          // being kept.
          if ( retval == null ) {
            errorTracker.clearRunningErrors();
          }
          else {
            IDataCursor cur = retval.getCursor();
            // Inserting before the first entry makes "@composite" = "yes" the leading key of the
            // extracted IData.
            cur.first();
            cur.insertBefore( "@composite", "yes" );
            cur.destroy();
          }

  				// run composite node validation
  				interfaces.NodeValidator validator = def.getValidator();
  				if ( validator != null )
  				{
  					ParseError error = validator.validate( check, parseStatus );
  					if ( error != null )
  					{
              // When the definition has a non-blank IDCode, for example "C01", that code replaces
              // the usage key as the error reference.
              String relatedKey = _parentNodeUsage.getKey();
              // Use the definition's 'IDCode' instead of the usage key when it is set
              if ( def.getIDCode() != null && def.getIDCode().trim().length() > 0 ) {
                relatedKey = def.getIDCode();
              }

    					error.setRef( relatedKey, _parentNodeUsage.getName() );
  	 					// The error position is this composite's field index within its parent.
  	 					error.setPosition( _fieldIndex );

              errorTracker.addRunningError( error );
  					}
  				}
        }
        catch ( StorageException sEx ) {
          // A StorageException is reported as an unrecognized element under the usage's key and
          // name, and retval keeps whatever value it held when the exception was thrown.
          ParseError error = new ParseError();
          error.setRef( _parentNodeUsage.getKey(), _parentNodeUsage.getName() );
          error.setErrorCode( ParseError.ERR_UNRECOGNIZED_ELEMENT );
          errorTracker.addRunningError( error );
        }
			}

			return retval;
		}
				
		public void	setNodeUsage( NodeUsage nodeUsage )
		{
			_parentNodeUsage = nodeUsage;
		}
		
		public int getFieldIndex()
		{
			return _fieldIndex;
		}
		
	}

	/**
	 *  Represents an ID code field.  The extracted value is wrapped in an
	 *  IData under the "code" key.
	 *
	 */
	class IDNodeExtractor
		extends NthFieldExtractor
	{
		public IDNodeExtractor()
		{
		}

		public IDNodeExtractor( int fieldIndex )
		{
			super( fieldIndex );
		}

		/**
		 * Example: a raw value "850" becomes an IData holding "code" = "850".
		 */
		public Object getWrappedElement( Object element )
		{
			return IDataFactory.create( new Object[][] {
				{ "code", element }
			} );
		}

    public void compose( Object obj, Composer composer )
		{
			// Reverses getWrappedElement: a String[] under "code" goes straight to putImpl, and
			// any other value is cast to String and composed by NthFieldExtractor. Any other input
			// type, null included, writes nothing at the index.
			if ( obj instanceof IData ) {
				IData data = (IData)obj;
				
				Object object = ValuesEmulator.get( data, "code" );

				if ( object instanceof String[] )
				{
					composer.putImpl( object, _fieldIndex );
					return;
				}
				else {
					String code = (String)object;
	 	  		super.compose( code, composer );
				}
				
			}
			else if ( obj instanceof String ) {
	  		super.compose( obj, composer );
			}
		}

		/**
		 *  Returns a string representation of this object's contents.
		 *
		 *  @return  A string representation of this object's contents.
		 */
		public String toString()
		{
			return Util.getBasicMessage( ID_TO_STRING, new Object[] { Integer.valueOf( _fieldIndex ) } );
		}
		
	}
	

	class NthFieldExtractor
		implements interfaces.NodeExtractor
	{
		/**
		 * The index is stored as a decimal string under this key.
		 */
		public static final String INDEX_KEY = "FieldNum";
		
		/**
		 * Package-private so that the subclasses in this file can read it directly.
		 */
		int _fieldIndex;

		public NthFieldExtractor()
		{
		}

		public NthFieldExtractor( int fieldIndex )
		{
			// Only this constructor rejects a negative index; setFieldIndex and setIData assign
			// the value without checking it.
			if ( fieldIndex < 0 )
				throw new RuntimeException( Util.getMessage( MSG_INVALID_INDEX, new Object[] { Integer.valueOf( fieldIndex ) } ) );

			_fieldIndex = fieldIndex;
		}

		public int getFieldIndex()
		{
			return _fieldIndex;
		}
		
		public void setFieldIndex( int fIndex )
		{
			_fieldIndex = fIndex;
		}

		public Object getWrappedElement( Object element )
		{
			return element;
		}
		
		public Object getRawElement( ParsedElement element,
                                 ParseStatus   parseStatus,
                                 ErrorTracker  errorTracker
                               )
		{
			// Get the field that corresponds to the field index
			int pos = _fieldIndex;
			
			String retval = null;

			if ( element != null && pos >= 0 && pos < element.getChildCount() )
			{
        // The sub-field check runs only when validation and field checking are both on and the
        // config property is exactly "false", which is also its default. Child 0 holds the field's
        // own value, so each child from 1 upward becomes an ERR_UNEXPECTED_ELEMENT error carrying
        // its text; for example, three children give errors at positions 1 and 2.
        if ( parseStatus.validate() && parseStatus.checkFields() ) {
          // if the item contains sub-fields or multiple tokens within the field, add it as an error
          ParsedElement e = element.get( pos );
          int childSize = e.getChildCount();
          String tmp = Config.getProperty(Config.ALLOW_SUBFIELD_DELIM_IN_NONCOMPOSITE, "false");
          if ( "false".equals(tmp) ) {
            for ( int i=1; i < childSize; i++ ) {
              ParseError error = new ParseError( i, ParseError.ERR_UNEXPECTED_ELEMENT );
              String badData = e.getFieldString( i, false );
              error.setBadData( badData );

              errorTracker.addRunningError( error );
            }
          }
        }

        retval = element.getFieldString( pos, true );
			}

			// An empty string is reported as null, so an empty field reads the same as a missing
			// one; that is also what lets FixedValueExtractor supply its default.
			if ( retval != null && retval.length() == 0 )
				retval = null;

			return retval;
		}

    public void compose( Object obj, Composer composer )
		{
			if ( obj instanceof String ) {
	 	  	composer.put( (String)obj, _fieldIndex );
      }
      else {
        // An IData is accepted only when Config.like46Extractors() is true, and then only a String
        // under its "code" key is used; every other case writes null at the index.
        if ( Config.like46Extractors() && obj instanceof IData ) {
          Object tmp = ValuesEmulator.get( (IData) obj, "code" );
          if ( tmp instanceof String ) {
            composer.put((String) tmp, _fieldIndex);
          }
          else {
            composer.put((String) null, _fieldIndex);
          }
        }
        else {
          composer.put((String) null, _fieldIndex);
        }
      }
		}

		public void	setNodeUsage( NodeUsage nodeUsage )
		{
		}
		
		public void setIData( IData data )
		{
			if ( data != null )
			{
				IDataCursor cur = data.getCursor();

				try
				{
					// A missing key keeps the current index, and a non-numeric value throws
					// NumberFormatException.
					if ( cur.first( INDEX_KEY ) )
						_fieldIndex = Integer.parseInt( (String)cur.getValue() );
				}
				finally
				{
					cur.destroy();
				}
			}
		}

		public IData getIData()
		{
			IData retval = IDataFactory.create();
			IDataCursor cur = retval.getCursor();

			cur.insertAfter( INDEX_KEY, String.valueOf( _fieldIndex ) );

			cur.destroy();

			return retval;
		}

		/**
		 *  Returns a string representation of this object's contents.
		 *
		 *  @return  A string representation of this object's contents.
		 */
		public String toString()
		{
			return Util.getBasicMessage( NTH_FLD_TO_STRING, new Object[] { Integer.valueOf( _fieldIndex ) } );
		}
	}

	/**
	 * Extracts the raw character range that starts at the offset and spans the length; a negative
	 * length means up to the end of the data.
	 */
	class FixedPosExtractor
		implements interfaces.NodeExtractor
	{
		public static final String OFFSET_KEY = "Offset";
		public static final String LENGTH_KEY = "Length";

		int _offset;
		int _len;
		int _tot;

		public FixedPosExtractor()
		{
		}

		public FixedPosExtractor( int offset,
															int len
														)
		{
			// Only the offset is checked; a negative length is allowed and means the range runs to
			// the end.
			if ( offset < 0 )
				throw new RuntimeException( Util.getMessage( MSG_INVALID_INDEX, new Object[] { Integer.valueOf( offset ) } ) );

			_offset = offset;
			_len = len;

			computeTotal();
		}

		public int getFieldIndex()
		{
			return -1;
		}

		public void setOffset( int offset )
		{
			_offset = offset;
			computeTotal();
		}

		public void setLength( int length )
		{
			_len = length;
			computeTotal();
		}

		private void computeTotal()
		{
			_tot = _offset + _len;
		}

		public Object getWrappedElement( Object element )
		{
			return element;
		}

    public void compose( Object obj, Composer composer )
		{
			if ( obj instanceof String )
	 	  	composer.put( (String)obj, _offset, _len );
			else
	 	  	composer.put( (String) null, _offset, _len );
			
		}

		public Object getRawElement( ParsedElement element,
                                 ParseStatus   parseStatus,
                                 ErrorTracker  errorTracker
                               )
		{
			String retval = null;
			int startPos = _offset;
			// Example: offset 5 and length 3 give an end of 8. With a raw size of 10 that reads
			// (5, 8), with 6 it reads (5, 6), and with 5 it returns null. With length -1 the end
			// becomes the raw size.
			int total = _offset + _len;

			if ( element != null )
			{
				int length = element.getRawSize();

				if ( _len < 0 )
					total = length;

				// Only read when the offset lies within the data; the end is
				// clamped to the available length, otherwise null is returned.
				if(startPos < length)
				{		
					if (total<= length)
					{
						retval = element.getFieldString( startPos, total );
					} 
					else
					{
						retval = element.getFieldString( startPos, length );
					}
				}
			}

			return retval;
		}
		
		public void	setNodeUsage( NodeUsage nodeUsage )
		{
		}

		public int getOffset()
		{
			return _offset;
		}

		public int getLength()
		{
			return _len;
		}

		public void setIData( IData data )
		{
			if ( data != null )
			{
				IDataCursor cur = data.getCursor();

				try
				{
					// Missing keys keep their current values, and the total is recomputed
					// afterwards either way.
					if ( cur.first( OFFSET_KEY ) )
						_offset = Integer.parseInt( (String)cur.getValue() );

					if ( cur.first( LENGTH_KEY ) )
						_len = Integer.parseInt( (String)cur.getValue() );

					computeTotal();
				}
				finally
				{
					cur.destroy();
				}
			}
		}

		public IData getIData()
		{
			IData retval = IDataFactory.create();
			IDataCursor cur = retval.getCursor();

			cur.insertAfter( OFFSET_KEY, String.valueOf( _offset ) );
			cur.insertAfter( LENGTH_KEY, String.valueOf( _len ) );

			cur.destroy();

			return retval;
		}

		/**
		 *  Returns a string representation of this object's contents.
		 *
		 *  @return  A string representation of this object's contents.
		 */
		public String toString()
		{
			// With a negative length only the offset goes into the message; otherwise the message
			// shows the offset and the end position offset + len.
			if ( _len < 0 )
				return Util.getBasicMessage( FIXED_TO_STRING_INFINITE, new Object[] { Integer.valueOf( _offset ) } );

			return Util.getBasicMessage( FIXED_TO_STRING, new Object[] { Integer.valueOf( _offset ), Integer.valueOf( _offset + _len ) } );
		}
	}

	/**
	 * Each message key below is this prefix plus a six-digit suffix, resolved through
	 * Util.getMessage or Util.getBasicMessage.
	 */
	public static final String NODE_EXTRACT_KEY = "000008.";
                                                        
	public static final String MSG_INVALID_COMP_EXTRACTOR = NODE_EXTRACT_KEY + "000000";
	public static final String FIXED_VAL_TO_STRING = NODE_EXTRACT_KEY + "000001";
	public static final String COMPOSITE_TO_STRING = NODE_EXTRACT_KEY + "000002";
	public static final String ID_TO_STRING = NODE_EXTRACT_KEY + "000003";
	public static final String NTH_FLD_TO_STRING = NODE_EXTRACT_KEY + "000004";
	public static final String FIXED_TO_STRING = NODE_EXTRACT_KEY + "000005";
	public static final String MSG_INVALID_INDEX = NODE_EXTRACT_KEY + "000006";
	public static final String FIXED_TO_STRING_INFINITE = NODE_EXTRACT_KEY + "000007";

}
