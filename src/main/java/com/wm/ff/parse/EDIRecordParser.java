package com.wm.ff.parse;

import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;

import java.io.IOException;

/**
 * Parser to handle the unique features of EDI
 */
public class EDIRecordParser extends DelimiterParser
{
	public EDIRecordParser()
	{
	}

	/**
	 * We pull off and define the first item as the record id.
	 */
	public Composer preProcessRecord(Composer cp, DelimiterHolder delimiterHolder)
	{
		Composer retval = cp;

		// pull off the first item and make it the record id; this is only
		// done when four delimiters are in use
		int[] delims = delimiterHolder.getDelimiters();
		// Only with four delimiters is the first item lifted out as the record id, giving a
		// composer of the id at 0 and the remaining items at 1.
		if(delims.length == 4)
		{
			 retval = new Composer();
			 Object obj = cp.remove(0);
			 retval.put(obj.toString(), 0);
			 retval.put(cp, 1); // append the new list to the record id
		}
		return(retval);
	}
    /**
     * We are going to rewrite the elements that have two children as tradacoms elements
     */
    public ParsedElement getNextElement(FFDataSource src, ParseStatus status) throws IOException
    {
        ParsedElement retval = super.getNextElement(src, status);
        if (status.isTradacoms())
        {
            retval = rework(retval);
        }
        return retval;
    }
    
    public void startRecord(FFDataSink sink) throws IOException
    {
	    super.startRecord(sink);
    }
	public String getEditor()
	{
		return("com.wm.ff.ui.recordparser.EDIRecordParser");
	}
	
	/**
	 * each of the elements found has two children since they have an element
	 * id and data.  Now rebuild the node so the ID is the element and the data
	 * is the data
	 */ 
	protected ParsedElement rework(ParsedElement element)
	{
        ParsedElement retval = element;
        
        if(element != null)
        {
            // Only elements with exactly two children, an element id and data, are rebuilt as
            // TradacomsElement; others pass through unchanged.
            if (element.getChildCount() == 2)
            {
                //Reset the parsedElement
                retval = new TradacomsElement(element);
            }
        }
		return(retval);
	}
}
