package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Extractor to handle common standards like X12, UNEDIFACT, TRADACOMS. The 
 * extractor is keyed off of the first portion of the data on an edi file.
 * <P>For example UNA and UNB get extracted one way, ISA gets extracted
 * another.</P>
 */
public class EDIExtractor extends DelimiterExtractorContainer
{
    HashMap _extractorSet;
    int  _idLength;
    
    public EDIExtractor()
    {
        // first just a map of the string to the extractor.
        _extractorSet = new HashMap();
    }
    
    public boolean hasRecordDelimiter()
    {
        return(true);
    }
    
	/**
	 * See if field delimiters are used by this extractor.  The EDI Extractor
	 * always uses them.
	 */ 
	public boolean hasFieldDelimiter()
	{
	    return(true);
	}

	/**
	 * see if sub field delimiters are used by this extractor.  The EDI Extractor
	 * always uses them.
	 */ 
	public boolean hasSubFieldDelimiter()
	{
	    return(true);
	}

        
    /**
     * Add extractors to the set.
     */
    public void addExtractorSet(String key, DelimiterExtractorContainer extractors)
    {
        if(key != null && extractors != null)
        {
            int keyLen = key.length();
            // _idLength tracks the longest key so enough leading characters are read to test every
            // key.
            if(keyLen > _idLength)
            {
                _idLength = keyLen;
            }
            _extractorSet.put(key, extractors);
        }
    }

    
    /**
	 * Figure out the delimiters to use for the stream.
	 */ 
	public void getDelimiters(FFDataSource reader, ParseStatus status) throws IOException
	{
	    // search through the start of the stream and see if any of the extractors
	    // match.  If so use that extractor for this record, else do nothing
	    char[] buf = new char[_idLength];
	    int read = Util.fillBuffer(reader, buf, status.skipWhiteSpace());
	    boolean found = false;
	    String key = null;
        if(read > 0)
        {
            String strStart = new String(buf, 0, read);
            Iterator keyIt = _extractorSet.keySet().iterator();
            while(keyIt.hasNext())
            {
                key = (String)(keyIt.next());
                // Keys are tested in HashMap order, so if one key is a prefix of another, which
                // one wins is not fixed.
                if(strStart.startsWith(key))
                {
                    found = true;
                    break;
                }   
            }            
        }
            
        if(found)
        {
            int[] oldDelims = status.getDelimiters();
            String s = Config.getProperty("UNAOnlyForImmediateUNB", "false");
            boolean UNAOnlyForImmediateUNB = Boolean.valueOf(s);
            // A UNB segment keeps delimiters already found, for example from a preceding UNA,
            // unless UNAOnlyForImmediateUNB is set.
            if (UNAOnlyForImmediateUNB || oldDelims == null || !key.equals("UNB"))
            {
              DelimiterExtractorContainer container = (DelimiterExtractorContainer)(_extractorSet.get(key));
              container.getDelimiters(reader, status);
            } 
        }
	}

	
    /**
     * helper method to convert a HashMap to an IData object
     */
    private IData getHashMapAsIData(HashMap map)
    {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        Iterator curIt = map.keySet().iterator();
        String key;
        while(curIt.hasNext())
        {
            key = (String)(curIt.next());
            // each key's container is written as a one-element array, as setIData reads it
            cur.insertAfter(key, new IDataCodable[] {(IDataCodable) map.get(key)});
        }
        cur.destroy();
        return(retval);
    }
    
    /**
     * set the information about this extractor from the IData given.
     */
    public void setIData(IData data)
    {
        IDataCursor cur = data.getCursor();
        IData ex = null;
        
        if(cur.first(EXTRACTOR_KEY))
        {
            ex = (IData)(cur.getValue());
        }
        
        cur.destroy();
	    
        // Throws NullPointerException if the data has no Extractors entry.
        IDataCursor exCur = ex.getCursor();
        while(exCur.hasMoreData())
        {
            exCur.next();
            String key = exCur.getKey();
            IDataCodable[] extractor = (IDataCodable[])(exCur.getValue());
            DelimiterExtractorContainer[] ext = (DelimiterExtractorContainer[])(Util.convertArray(extractor, DelimiterExtractorContainer.class));
            // Several extractors under one key overwrite each other, so only the last one stays.
            for(int i = 0; i < ext.length; i++)
            {
                addExtractorSet(key, ext[i]);
            }
        }
        
        
    }

    /**
     * Get the information about this object in the form of an IData object.
     */
    public IData getIData()
    {
        return(IDataFactory.create(new Object[][]{
                {EXTRACTOR_KEY, getHashMapAsIData(_extractorSet)}
        }));
    }
    
    
    public String toString()
    {
        return "EDIExtractor ";
    }
    
    public boolean equals(Object obj)
    {
        boolean retval = false;
        if(obj instanceof EDIExtractor)
        {
            EDIExtractor tmp = (EDIExtractor)obj;
            if(_extractorSet == null && tmp._extractorSet == null)
            {
                retval = true;
            }
            else if(_extractorSet != null && tmp._extractorSet != null)
            {
                if(_extractorSet.size() == tmp._extractorSet.size())
                {
                    Iterator keys = _extractorSet.keySet().iterator();
                    retval = true;

                    while (keys.hasNext() == true)
                    {
                        String key = (String) keys.next();
                        DelimiterExtractorContainer one = (DelimiterExtractorContainer)(_extractorSet.get( key ));                          
                        DelimiterExtractorContainer two = (DelimiterExtractorContainer)(tmp._extractorSet.get( key ));                           
                        // Assumes both maps hold the same keys; a key missing from the other map
                        // gives null and compares unequal.
                        if(one.equals(two) == false)
                        {
                            retval = false;
                            break;
                        }
                    }
                }
            }
        }
        return(retval);
    }
}
