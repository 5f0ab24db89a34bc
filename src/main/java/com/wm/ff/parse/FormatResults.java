package com.wm.ff.parse;

/**
 * Separates the value a parser returns from the value checked against its constraints, with an
 * optional error that does not invalidate the returned value.
 */
public class FormatResults {
	protected ParseError _ex;
	protected Object _trueValue, _validateValue;
	
	/**
	 * Constructor for a format result that has no error associated
	 * 
	 * @param trueValue Real value that should be persisted or returned, this can differ from the value validated
	 * @param validateAgainst Value to validate against the assertions on the parser that created this object
	 */
	public FormatResults(Object trueValue, Object validateAgainst) {
		_trueValue = trueValue;
		_validateValue = validateAgainst;
	}

	/**
	 * @param pe the parse error contained by this format result
	 * @param trueValue Real value that should be persisted or returned, this can differ from the value validated
	 * @param validateAgainst Value to validate against the assertions on the parser that created this object
	 */
	public FormatResults(ParseError pe, Object trueValue, Object validateAgainst) {
		_ex = pe;
		_trueValue = trueValue;
		_validateValue = validateAgainst;
	}
	
	/**
	 * @return ParseError (with possible cause) - if there is an error associated with this format result
	 * 			otherwise null will be returned.  the value returned from getValueToReturn() will sill be 
	 * 			valid.
	 */
	public ParseError getParseError() {
		return _ex;
	}
	
	/**
	 * @return The value (pre-validation) this is passed into the constraints checker
	 */
	public Object getValueToValidateAgainst() {
		return _validateValue;
	}
	
	/**
	 * @return The true value that should be returned by the parser, this is what 
	 * 			will be used if there are errors, but it isn't bad data that needs to be stored
	 */
	public Object getValueToReturn() {
		return _trueValue;
	}
}
