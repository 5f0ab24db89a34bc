package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Holds the parser extension-point interfaces as nested types.
 */
public interface interfaces {
	
	
	/**
	 * An interface for sorting out the node usages and combine amounts with the document.
	 */
	
	public static interface Totalar {
		
		/**
		 * Adds this node usage's totals from ddata into the composer.
		 */
		public void sumTotalsForCTS(IData ddata, Composer com, NodeUsage nu);
		/**
		 * Called for data that no defined node accounts for.
		 */
		public void handleUndefData(IData ddata);
	}

	/**
	 * Extracts a node from a parsed element and composes it back for output.
	 */
	public static interface NodeExtractor extends IDataCodable {

		/**
		 * Pulls this extractor's node out of a parsed element. Problems are reported through the
		 * tracker.
		 */
		public Object getRawElement(ParsedElement el, ParseStatus status, ErrorTracker tracker);

		/**
		 * Wraps a raw element returned by getRawElement.
		 */
		public Object getWrappedElement(Object o);

		/**
		 * Writes the node back out through the composer. This is the reverse of getRawElement.
		 */
		public void compose(Object o, Composer comp);

		/**
		 * Binds the node usage this extractor serves.
		 */
		public void setNodeUsage(NodeUsage nu);

		/**
		 * Position of the field this extractor reads.
		 */
		public int getFieldIndex();
	}

	/**
	 * Validates whether the given node is in a valid format.
	 */
	
	
	public static interface NodeValidator extends IDataCodable {
		
		/**
		 * Validates the given node and returns any
		 * ParseError found during that validation.
		 * @param o
		 * @param status
		 * @return
		 */
		
		public ParseError validate(Object o, ParseStatus status);
	}	
	
	/**
	 * Modifies the parse status based on a parsed element.
	 */
	
	public static interface StatusModifier extends IDataCodable {	
		
		/**
		 * Changes the status based on the element just parsed.
		 */
		public void updateStatus(ParseStatus status, ParsedElement el);
	}	
	
	/**
	 * An iterator that iterates NodeUsage's, but also allows traversal into the 
	 * containers NodeUsageIterator as well.
	 */
	public static interface NodeUsageIterator  {
		
		/**
		 * Returns true if the given node with the given name is a known node that 
		 * exists in this section of the content.
		 * 
		 * @param name
		 * @return
		 */
		public boolean isAllowed(String name);
		
		/**
		 * Returns whether the given name is an allowed node; validateWithoutRecordIdentifier
		 * allows a record that carries no identifier.
		 * 
		 * @param name
		 * @param validateWithoutRecordIdentifier
		 * @return
		 */
		
		public boolean isAllowed(String name, boolean validateWithoutRecordIdentifier);	
		
		/**
		 * Node usage at the iterator's current position.
		 */
		public NodeUsage getNodeUsage();
		
		/**
		 * Iterator over the children allowed beneath the current node.
		 */
		public NodeUsageIterator getAllowedChildren();
		
		/** Returns the next (manditory) node usage in the sequence of nodes.
		 * @return the next manditory NU, or null if there is none
		 */
		public NodeUsage nextManditory();
		
		/**
		 * Returns the node skipped before the last node returned by nextManditory.
		 * 
		 * @return nodeUsage Skipped Node or null if there was no node skipped.
		 */
		public NodeUsage getSkippedNode();
		
		/**
		 * Fresh iterator over the same content.
		 */
		public NodeUsageIterator getNewNodeUsageIterator();
		
		/**
		 * Container owning the current node's children.
		 */
		public NodeUsageContainer getChildContainer();
	}

	/**
	 * Used for traversing all the children or parents of a given node usage elements children.
	 */
	public static interface NodeContainerIterator {

		/**
		 * Advances and reports whether a node is available. The getters below throw
		 * NoSuchElementException when none is.
		 */
		public boolean next();

		public NodeUsage getNodeUsage() throws NoSuchElementException;

		public NodeContainerIterator getChildIterator() throws NoSuchElementException;

		public NodeUsageContainer getChildContainer() throws NoSuchElementException;
	}

	/**
	 * Container of node usages.
	 * 
	 * 1. copy : copy of the container
	 * 2. iterator : iterate over the children in a tree like structure
	 * 3. size : the total count of things in the container.
	 */
	public static interface NodeUsageContainer  extends IDataCodable{


		/**
		 * Iterator for walking node usages in sequence.
		 */
		public NodeUsageIterator getNodeUsageIterator();

		public NodeContainerIterator getContainerIterator();

		/**
		 * Counts everything in the container, per the type comment above.
		 */
		public int size();

		public NodeUsageIterator getAlternateNameIterator();

		/**
		 * Copy of the container, so changes can be made without touching the original.
		 */
		public NodeUsageContainer copy();
	}

  /** RecordIdentifiers determine the id of a record, which the parser
   *   uses to look up how to handle that record.
   */

  public interface RecordIdentifier extends IDataCodable {
      /**
       * @param data
       *   The data that will be used to determine what id is
       * @returns the String id that the parser will use the lookup
       *   how to handle the current record.  The id may also be some
       *   information extracted from the record, such as "return the first element
       *   as the id".
       */
    public String getID(final ParsedElement data);

    /**
     * Gives the identifier the full map of record definitions.
     */
    public void setAllRecords(Map records);

    /**
     * Writes the id back into output, so composed records can be identified again.
     */
    public void addIDToComposer(final String id, final Composer comp);
    
    /**
     * Class name of the UI editor for this identifier.
     */
    public String getEditor();
  }

  /** The record parser reads a record from the source and returns it
   *  as a ParsedElement, and writes records to a sink.
   */

  public interface RecordParser extends IDataCodable {

	/** the type of parsing that the parser uses.
	 *************************  CONSTANTS  ****************************/

    /** Means that fields have a delimiter at the end of the field.
     */
    public static final int DELIMITED_TYPE = 0;



    /** Gets the next record.
     * @param src The data source the parser will read from.
     * @param status THe parsing status that is communicated between the
     *   record parser, the delimiter parsers, and node extractors.
     * @return the next element, or null if there are no more bytes to read.
     * @exceptions
     *    EncodingException If there is an encoding error.
     *    IOException If there is an I/O error.
     *  @see FFDataSource
     */
    public ParsedElement getNextElement(final FFDataSource src, ParseStatus status)
                throws IOException;

    /**
     * Class name of the UI editor for this parser.
     */
    public String getEditor();	
    
    /** Appends the given record to the writer.
     * @param record The record to append, as a String.
     * @param writer Where to write.
     * @exceptions
     *   IOException if there was a problem writing the record.
     */

    public void appendRecord(final String record,
                                   final Writer writer)
                throws IOException;
     /**
      * Hook run before a record is composed. It returns the composer to use.
      */
     public Composer preProcessRecord(final Composer cp, final DelimiterHolder delimiterHolder);     

    /**
     * Called once before any records are written to the sink.
     */
    public void setup(final FFDataSink sink);

    public void startRecord(final FFDataSink sink) 
      throws IOException;

    public void endRecord(final FFDataSink sink)
                throws IOException;



  }
  
}
