package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.interfaces;

/**
 * Class to represent IDNodeExtractor
 *
 */
public class IDFieldExtractor extends NthFieldExtractor
{
	public IDFieldExtractor(IData data, ErrorCollector errors)
	{
		super(data,errors);
	}

    /**
	 * This is called when we are building the extractor
	 * to hold values for later saving.
	 */
	public IDFieldExtractor(NodeExtractorImpl.IDNodeExtractor extractor)
	{
        super(extractor);
	}
	public interfaces.NodeExtractor getAsBoundClass(ErrorCollector errors)
	{
		// This reuses the inherited field position but builds an ID extractor in place of an
		// Nth-field one, so loading and saving stay the same as in the parent.
		return new NodeExtractorImpl.IDNodeExtractor(_fieldPosition);
	}
}
