/*
 * Collects the parsed output for one node of a flat-file document, either as an IData of named
 * entries or, once setLooping is called, as a Vector of closed occurrences. Children come in
 * through addElement and addObject, which either close them at once and append their value, or
 * store them still open (loops in unordered containers, floating records) under a key listed in
 * _openLoops. Errors, undefined data and records without an identifier build up alongside the
 * entries. close() closes the open children, writes the gathered metadata and error keys, destroys
 * the cursor and drops the IData, so reopen() is needed before the cursor is used again.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.Vector;

public class StackElement {
	private boolean _reportError = true;
	public static final long DEFAULT_RESERVATION_SIZE = 1024;
	/**
	 * Extra bytes added on top of the needed space each time addUndefinedData grows the tspace
	 * reservation.
	 */
	public static final long DEFAULT_RESERVATION_INCREASE = 1024;
	public static final String PARSE_ROOT_NAME = "_ROOT";

	IData _idata;
	/**
	 * Kept on the last entry between calls so that insertAfter appends; contains and getOpen move
	 * it back to last after their lookups.
	 */
	IDataCursor _cur;
	interfaces.NodeUsageIterator _iterator;
	CharArrayWriter _undefData;
	ByteArrayOutputStream _undefBytes;
	Reservation _reservation;
	OutputStream _tspaceWriter;
	TreeSet _childErrors;
	ArrayList _thisErrors;
	boolean _hasError = false;
	String _key;
	String _name;
	boolean _hasUndefData;
	boolean _isLoop;
	boolean _allowUndefData = true;
	boolean _keepResults = true;
	/**
	 * Keys of children stored while still open; closeOpenLoops replaces each value with the
	 * child's closed result.
	 */
	ArrayList _openLoops = null;
	boolean _addRecordCount = false;
	/**
	 * Closed value of each kept occurrence while this element is a loop; created by setLooping and
	 * emptied by close().
	 */
	Vector _loopHolder;
	NodeUsage _loopUsage;
	int _undefCount = 0;
	int _position = -1;
	int _maxOccur;
	int _minOccur;
	int _recordCount;
	IData _delimInfo = null;
	String _displayName;
	boolean _specialClose;
	int _size; //current size of the loop
	String _path;
	StackElement _floatingSegment; //holds "floating" records.
	String _floatKey;   //key to compare with floating records.
	boolean _floatTrap;
	NodeUsage _floatUsage;
	boolean _isNoIDKey;
	boolean _validateWithoutRecordIdentifier;
	/**
	 * Closed results from addRecWithNoID, written under DocumentDefinition.NO_ID_KEY when the
	 * element closes.
	 */
	protected ArrayList _recWithNoID;

	public StackElement(boolean keepResults, boolean ordered,
                        boolean addRecordCount, int recordCount, String floatKey) {
		this(null, keepResults, ordered, addRecordCount, recordCount, floatKey, false);
	} 
	public StackElement(boolean keepResults, boolean ordered,
                        boolean addRecordCount, int recordCount, String floatKey, boolean validWithoutRecordIdentifier) {
		this(null, keepResults, ordered, addRecordCount, recordCount, floatKey, validWithoutRecordIdentifier);
	} 
	
	public StackElement(IData data, boolean keepResults, boolean ordered, boolean addRecordCount, int recordCount, String floatKey) {
		this(data, keepResults, ordered, addRecordCount, recordCount, floatKey, false);
	}
	/**
	 * A null data argument gets a fresh IData; the cursor starts at the last entry so later
	 * inserts follow any entries already present.
	 */
	public StackElement(IData data, boolean keepResults,
                        boolean ordered, boolean addRecordCount,
                        int recordCount, String floatKey, boolean validWithoutRecordIdentifier) {
		_idata = data;
		if(_idata == null)
			_idata = IDataFactory.create();
		_undefData = new CharArrayWriter();
		_cur = _idata.getCursor();
		_cur.last();
		_hasUndefData = false;
		_isLoop = false;
		_keepResults = keepResults;
		_addRecordCount = addRecordCount;
		_recordCount = recordCount;
		_displayName = "";
		_floatKey = floatKey;
		_validateWithoutRecordIdentifier = validWithoutRecordIdentifier;
	}
	
	public StackElement getFloatElement() {
		return _floatingSegment;
	}
	
	public void setKey(String key) {
		_key = key;
		// Only the key NO_ID_KEY under the 4.6 compatibility setting is flagged; close then
		// returns a lone repeat unwrapped instead of as a one-element array.
		_isNoIDKey = Config.makeNoID46Compatible() && DocumentDefinition.NO_ID_KEY.equals(_key);
	}
	
	public String getKey() {
		return _key;
	}
	
	public String getDisplayName() {
		return _displayName;
	}
	
	public void setDisplayName(String s) {
		_displayName = s;
	}

	/**
	 * For example, display name "LIN" in a loop that has taken 3 occurrences gives "LIN[3]".
	 */
	public String getPathElement() {
		String retval = _displayName;
		if(_isLoop) 
			retval += "[" + _size + "]";
		return retval;
	}
	
	public String getName() {
		return _name;
	}

	/**
	 * A child with errors has its key recorded as a child error unless it called dontReportError;
	 * hasErrors is still passed on, so the child is stored even when results are not kept.
	 */
	public void addElement(StackElement element) throws IOException {
		if(element != null) {
			String key = element.getKey();
			boolean hasErrors = element.hasErrors();
			if(hasErrors && element._reportError)
				addChildError(key);
			addObject(key, element.getDisplayName(), element, hasErrors);
		}
	}

	public void setErrorPath(ParseStatus status) {
		int size;
		ParseError pe;
		if(_thisErrors != null) {
			size = _thisErrors.size();
			for(int i = 0; i < size; i++) {
				pe = (ParseError) _thisErrors.get(i);
				if(pe._errorPath == null) {
					pe.setPath(status);
				}
			}
		}
	}
	
	public boolean contains(String key) {
		boolean retval = false;
		if(_cur.first(key)) {
			retval = true;
		}
		_cur.last();
		return retval;
	}
	
	/**
	 * Only unordered elements hand back an open child; in ordered ones, or when the stored value
	 * is already a closed result, this returns null.
	 */
	public StackElement getOpen(String key) {
		StackElement retval = null;
		Object obj;
		if(!isOrdered()) {
			if(_cur.first(key)) {
				obj = _cur.getValue();
				if(obj instanceof StackElement) {
					retval = (StackElement)obj;
				}
			}
		}
		_cur.last();
		return retval;
	}
	
	/**
	 * A loop closes the child at once and counts it in _size whether or not its value is kept. A
	 * non-loop stores unordered loop children open, inserting under altKey only if that key is
	 * absent; stores the first floating record open and feeds later ones into it through
	 * addElement; and closes anything else and appends its value. The result is always true.
	 */
	public boolean addObject(String key, String altKey, StackElement element, boolean hasErrors) throws IOException {
		Object value = null;
		boolean retval = true;
		if(_isLoop) {
			if(element.isLoop())
				throw new RuntimeException("Assertion Failed: Adding loop to loop");
			value = element.close();
			// A null key on either side skips the match check.
			if(key != null && _key != null && !key.equals(_key))
				throw new RuntimeException("Assertion Failed: Adding to loop, keys do not match: (" + _key + " != " + altKey + ")");
			if(_keepResults || hasErrors)
				_loopHolder.addElement(value);
			_size++;
		} else {
			if(_keepResults || hasErrors) {
				if(element.isLoop() && !isOrdered()) {
					if(_openLoops == null)
						_openLoops = new ArrayList();
					_openLoops.add(altKey);
					if(!_cur.first(altKey))
						_cur.insertAfter(altKey, element);
					_cur.last();
				} else if(_floatTrap && _floatKey.equals(element.getKey())) {
					if(_floatingSegment == null) {
						if(_openLoops == null)
							_openLoops = new ArrayList();
						_openLoops.add(altKey);
						_cur.insertAfter(altKey, element);
						_floatingSegment = element;
					} else {
						_floatingSegment.addElement(element);
					}
				} else {
					value = element.close();
					_cur.insertAfter(altKey, value);
				}
			}
		}
		return retval;
	}
	
	public void addChildError(String elemName) {
		if(_childErrors == null)
			_childErrors = new TreeSet();
		if(!_childErrors.contains(elemName))
			_childErrors.add(elemName);
		_hasError = true;
	}

	public void addError(ParseError error) {
		if(_thisErrors == null)
			_thisErrors = new ArrayList();
		_thisErrors.add(error);
		_hasError = true;
	}
	
	public boolean hasErrors() {
		return _hasError;
	}
	
	public boolean isOrdered() {
		boolean retval = true;
		// && binds tighter than ||, so the second instanceof is tested on its own; instanceof is
		// false for null, so a null iterator counts as ordered.
		if(_iterator != null && _iterator instanceof UnorderedNodeContainer.UnorderedNodeContainerIterator || _iterator instanceof UnorderedNodeContainer.UnorderedNodeUsageIterator) {
			retval = false;
		}
		return retval;
	}
	
	/**
	 * The float trap is set only when a fresh iterator from the given one allows the float key,
	 * and the usage it reports there is saved for getFloatUsage.
	 */
	public void setIterator(interfaces.NodeUsageIterator iterator) {
		if(iterator != null && _floatKey != null) {
			interfaces.NodeUsageIterator tmp = iterator.getNewNodeUsageIterator();
			if(tmp.isAllowed(_floatKey)) {
				_floatTrap = true;
				_floatUsage = tmp.getNodeUsage();
			}
		}
		_iterator = iterator;
	}
	
	public NodeUsage getFloatUsage() {
		return _floatUsage;
	}
	
	public interfaces.NodeUsageIterator getIterator() {
		return _iterator;
	}
	
	public void setLooping(int minOccur, int maxOccur) {
		if(_isLoop)
			throw new RuntimeException("Assertion Failed: Setting loop > 1 time");
		_isLoop = true;
		_minOccur = minOccur;
		_maxOccur = maxOccur;
		_loopHolder = new Vector();
	}
	
	public int getMaxOccur() {
		return _maxOccur;
	}
	
	public boolean isLoop() {
		return _isLoop;
	}
	
	public int getLoopSize() {
		return _size;
	}
	
	/**
	 * Undefined data is buffered in memory as characters and, when given, raw bytes. When the
	 * character count passes a positive Config.getBigDocThreshold, the buffered bytes (raw if any,
	 * else the characters in UTF8) are copied into a reservation twice their length and later data
	 * goes straight to it. Before each later write the reservation grows if used + 3 × characters
	 * exceeds its size: size 2000, used 1900 and 50 characters need 2050, so the new size is 2000
	 * + 2050 + 1024 = 5074. The count and flag change even when results are not kept.
	 */
	public void addUndefinedData(ParsedElement e) throws IOException, StorageException {
		try {
			String encoding = "UTF8";
			ReservationAgent agent = ReservationAgent.current();
			//TODO: Undefined data in Loops? Need to figure out where it goes.
			if(_isLoop)
				throw new RuntimeException("Assertion Failed: Unexpectedly adding unDefData to loop structure");
			if(_keepResults) {
				String undefData = e.getRawData();
				byte[] undefBytes = e.getBytes();
				if(_reservation == null) {
					_undefData.write(undefData);
					if(undefBytes != null) {
						if(_undefBytes == null)
							_undefBytes = new ByteArrayOutputStream();
						_undefBytes.write(undefBytes);
					}
					// A threshold of zero or less never moves the data into tspace.
					if(_undefData.size() > Config.getBigDocThreshold() && Config.getBigDocThreshold() > 0) {
						//switch it to Tspace
						byte[] b = null;
						if(_undefBytes != null) {
							b = _undefBytes.toByteArray();
						} else {
							String s = _undefData.toString();
							b = s.getBytes(encoding);
						}
						_reservation = agent.createReservation(b.length * 2);
						_tspaceWriter = _reservation.getOutputStream();
						_tspaceWriter.write(b);
					}
				} else {
					if(undefData != null) {
						long spaceNeeded = _reservation.getUsed() + (undefData.length() * 3); //TODO get some more logic for this
						if(spaceNeeded > _reservation.getReservationSize()) {
							long newSize = _reservation.getReservationSize() + spaceNeeded + DEFAULT_RESERVATION_INCREASE;
							agent.resizeReservation(_reservation, newSize);
						}
						byte[] toWrite = null;
						if(undefBytes != null) {
							toWrite = undefBytes;
						} else {
							toWrite = undefData.getBytes(encoding);
						}
						_tspaceWriter.write(toWrite);
					}				
				}
			}
			_hasUndefData = true;
			_undefCount++;
		} catch(ReservationException ex) {
			// Reservation failures surface to callers as StorageException.
			throw new StorageException(ex);
		}
	}
	
	public boolean isFloatTrap(String key) {
		boolean retval = false;
		if(_floatTrap && key != null && key.equals(_floatKey))
			retval = true;
		return retval;
	}
	
	
	/**
	 * A loop accepts only its own key, or any key when validating without a record identifier; a
	 * non-loop without an iterator accepts nothing.
	 */
	public boolean isAllowed(String key) {
		boolean retval;
		if(_isLoop) {
			if(!_key.equals(key)) {
				if(!_validateWithoutRecordIdentifier)  //check if we want to allow records to not have an identifier on them
					retval = false;
				else
					retval = true;
			} else {
				retval = true;
			}
		} else if(_iterator != null) {
			if(_validateWithoutRecordIdentifier) {
				retval = _iterator.isAllowed(key, true);   //second arg is denote if we have no id on the arg
			} else {
				retval = _iterator.isAllowed(key);
			}
		} else {
			retval = false;
		}
		return retval;
	}
	
	public NodeUsage getNodeUsage() {
		if(_isLoop) {
			return _loopUsage;
		} else if(_iterator != null) {
			return _iterator.getNodeUsage();
		}
		return null;
	}
	
	public void setUsage(NodeUsage loopUsage) {
		_loopUsage = loopUsage;
	}
	
	public NodeUsage getSkippedNode() {
		if(_isLoop || _iterator == null)
			return null;
		return _iterator.getSkippedNode();
	}

	public NodeUsage nextManditory() {
		if(_isLoop || _iterator == null)
			return null;
		return _iterator.nextManditory();
	}
	
	public IData getIData() {
		return _idata;
	}
	
	public void setSpecialClose() {
		_specialClose = true;
	}
	
	@Override
	public String toString() {
		int size;
		String retval = "StackElement:" + _key + (_isLoop ? " Loop" : "") + " Iterator " + (_iterator == null ? "null" : _iterator.toString());
		if(_openLoops != null && _openLoops.size() > 0) {
			retval += "\n  OpenLoops:";
			size = _openLoops.size();
			for(int i = 0; i < size; i++) {
				retval += "\n   " + _openLoops.get(i);
			}
		}
		return retval;
	}
	
	public Object close() throws IOException {
		return close(false);
	}

	/**
	 * Closes the element, closing any open loops first, and returns the data
	 * collected for it.
	 * 
	 * @param retSpecial only used for a specially closed loop: if true, the single
	 *        loop entry is inserted under the display name and the element's data is
	 *        returned; if false, the single loop entry itself is returned.
	 * @return the return value will vary by how the element is closed.
	 */
	public Object close(boolean retSpecial) throws IOException {
		Object retval = null;
		int size = 0;
		// Open children are closed first so that their stored values are closed results before the
		// element's own data is returned and its cursor destroyed.
		closeOpenLoops();
		if(_keepResults || _hasError) {
			if(_isLoop) {
				size = _loopHolder.size();
				if(_specialClose) {
					if(_loopHolder.size() > 1)
						throw new RuntimeException("Expected it to be one it was: " + _loopHolder.size());
					if(retSpecial) {
						_cur.insertAfter(_displayName, _loopHolder.elementAt(0));
						retval = _idata;
					} else {
						retval = _loopHolder.elementAt(0);
					}
				} else if(_isNoIDKey && size == 1) {
					retval = _loopHolder.elementAt(0);
				} else {
					// Every other loop comes back as an IData array, even with zero or one
					// occurrences.
					IData[] tmp = new IData[size];
					_loopHolder.toArray(tmp);
					retval = tmp;
				}
				_loopHolder.clear();
			} else {
				// Metadata goes in front of the existing entries; delimiter and error keys follow,
				// and undefined data is appended at the end.
				_cur.first();
				if(!PARSE_ROOT_NAME.equals(_key)) {
					_cur.insertBefore("@segment-id", _key);
					_cur.insertBefore("@record-id", _key);
					if(_position >= 0)
						_cur.insertAfter("@position", String.valueOf(_position));
					if(_name != null)
						_cur.insertAfter("@area", _name);
					if(_addRecordCount)
						_cur.insertAfter("@record-count", String.valueOf(_recordCount));
				}
				if(_delimInfo != null) {
					_cur.insertAfter("@delimiters", _delimInfo);
				}
				if(_reportError) {
					if(_childErrors != null && _childErrors.size() > 0) {
						String[] errNames = new String[_childErrors.size()];
						errNames = (String[])_childErrors.toArray(errNames);
						_cur.insertAfter("@childErrors", errNames);
					}
					if(_thisErrors != null && _thisErrors.size() > 0) {
						ParseError[] errors = new ParseError[_thisErrors.size()];
						_thisErrors.toArray(errors);
						IData[] idataErrs = ParseError.convertToIDataArray(errors);
						_cur.insertAfter("@errors", idataErrs);
					}
				}
				// With a reservation, its stream is closed and the reservation itself is stored
				// under _RID_; segmentCount is the number of addUndefinedData calls.
				if(_hasUndefData) {
					_cur.last();
					if(_reservation != null) {
						_tspaceWriter.close();
						_cur.insertAfter("_RID_", _reservation);
					} else {
						_cur.insertAfter("unDefData", _undefData.toString());
						if(_undefBytes != null) {
							_cur.insertAfter("unDefBytes", _undefBytes.toByteArray());
						}
					}
					_hasUndefData = false;
					_cur.insertAfter("segmentCount", String.valueOf(_undefCount));
				}
				if(_recWithNoID != null) {
					size = _recWithNoID.size();
					Object toAdd = null;
					// One record is stored unwrapped and several as an IData array; an empty list
					// adds nothing.
					if(size == 1) {
						toAdd = _recWithNoID.get(0);
					} else if(size > 0) {
						IData[] tmp = new IData[size];
						for(int i = 0; i < size; i++) {
							tmp[i] = (IData)_recWithNoID.get(i);
						}
						toAdd = tmp;
					}
					_recWithNoID.clear();
					if(toAdd != null)
						_cur.insertAfter(DocumentDefinition.NO_ID_KEY, toAdd);
				}
				retval = _idata;
			}
			// In every branch the cursor is destroyed and both references are dropped; when
			// results are not kept and there is no error, the result is null.
			if(_cur != null)
				_cur.destroy();
		} else if(_cur != null) {
			_cur.destroy();
		}
		_idata = null;
		_cur = null;
		return retval;
	}
	
	/**
	 * A key listed twice does no harm: on the second pass its value is no longer a StackElement
	 * and is left as it is.
	 */
	protected void closeOpenLoops() throws IOException {
		if(_openLoops != null) {
			int size = _openLoops.size();
			String key = null;
			StackElement element;
			Object value;
			Object obj;
			for(int i = 0; i < size; i++) {
				key = (String)_openLoops.get(i);
				if(_cur.first(key)) {
					obj = _cur.getValue();
					if(obj instanceof StackElement) {
						element = (StackElement)obj;
						value = element.close();
						_cur.setValue(value);
					}
				}
			}
		}
	}

	/**
	 * Only the data and cursor are renewed; loop state, errors and undefined data are kept.
	 */
	public void reopen() {
		_idata = IDataFactory.create();
		_cur = _idata.getCursor();
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setPosition(int position) {
		_position = position;
	}
	
	public boolean undefDataAllowed() {
		return _allowUndefData;
	}
	
	public void setAllowUndefData(boolean allow) {
		_allowUndefData = allow;
	}
	
	/**
	 * Does nothing once the element is closed or when loopsId is null.
	 */
	public void setLoopsId(String loopsId) {
		if(_cur != null) {
			_cur.last();
			if(loopsId != null) {
				_cur.insertAfter("@loops-id", loopsId);
			}
		}
	}
	
	public void setDelims(IData delimInfo) {
		_delimInfo = delimInfo;
	}
	
	public boolean keepResults() {
		return _keepResults;
	}

	/**
	 * The record is closed at once; when results are not kept it is dropped.
	 */
	public void addRecWithNoID(StackElement e) throws IOException {
		if(_keepResults) {
			if(_recWithNoID == null)
				_recWithNoID = new ArrayList();
			Object val = e.close();
			_recWithNoID.add(val);
		}
	}
	
	public void dontReportError() {
		_reportError = false;
	}
}
