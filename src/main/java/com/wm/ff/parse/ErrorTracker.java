package com.wm.ff.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for tracking errors as the parser is going.
 */
public class ErrorTracker
{
	protected List _runningErrors;
	
	public void addRunningError(ParseError error)
	{
		if(_runningErrors == null)
		{
			_runningErrors = new ArrayList();
		}
		_runningErrors.add(error);
	}
	/**
	 * return an array of the parse errors tracked.
	 */
	public ParseError[] getRunningErrors()
	{
		// Returns null, not an empty array, when no errors have been recorded.
		ParseError[] retval = null;
		if(_runningErrors != null)
		{
			retval = new ParseError[_runningErrors.size()];
			_runningErrors.toArray(retval);
		}
		return(retval);		
	}
	
	public void clearRunningErrors()
	{
		if(_runningErrors != null)
		{
			_runningErrors = null;
		}
	}
	
	
}
