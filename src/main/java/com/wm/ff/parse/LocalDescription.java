package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * The <code>LocalDescription</code> class is just a holder for a description that is in use within a flat file
 * schema.  The main use for this class is to assign a description to an element, it then becomes an xml comment
 * when the xml is generated.  The class is more useful than a simple String if we hold a child collection to denote
 * a deeper description for elements that have not defined themselves yet.
 *
 */
public class LocalDescription implements IDataCodable {
	/**
	 * IData keys used when coding a local description
	 */
	public static String DESC_IDATA_KEY = "description", CHILDREN_IDATA_KEY = "children";
	
	/**
	 * Starts as the empty string; setIData also turns a null description back into "".
	 */
	private String _desc;
	private HashMap _children;
	private LocalDescription _parent;

	/**
	 * public LocalDescription - default constructor for a local description
	 */
	public LocalDescription() {
		_children = new HashMap();
		_desc = "";
	}
	
	/**
	 * public void setLocalDescription - setter for the local description attached to this guy
	 * 
	 * @param desc String -the text of the description
	 */
	public void setLocalDescription(String desc) {
		_desc = desc;
	}
	
	/**
	 * public String getLocalDescription - getter for the local description string on this object
	 * 
	 * @return String - the local description of this object
	 */
	public String getLocalDescription() {
		return _desc;
	}

	/**
	 * public Iterator getChildKeyIterator
	 * 
	 * @return Iterator - an iterator of the keys for this local description objects children
	 */
	public Iterator getChildKeyIterator() {
		return _children.keySet().iterator();
	}
	
	/**
	 * public int getChildCount - returns the number of children this local description object has
	 * 
	 * @return int - number of child objects
	 */
	public int getChildCount() {
		return _children.size();
	}
	
	/**
	 * private void setParent - setter for the parent of this guy 
	 * 
	 * @param parent LocalDescription - the local description object that is the parent of this guy, or null if this
	 * 		guy is top level
	 */
	private void setParent(LocalDescription parent) {
		_parent = parent;
	}

	/**
	 * private void renameChild - called by our children when they are renamed so that we can maintain a decent
	 * 		tree of hashmaps instead of just ripping all over the place
	 * 
	 * @param oldName String - the old name we are finding and renaming
	 * @param newName String - the new name to replace the old name, will not be tested for collision, just call
	 * 			this only when you know its safe
	 */
	private void renameChild(String oldName, String newName) {
		// Moves the child under the new key only if the old key existed; an existing entry under
		// newName is overwritten.
		Object tmp = _children.remove(oldName);
		if(tmp != null) {
			_children.put(newName,tmp);
		}
	}
	
	public void removeChild(String key) {
		_children.remove(key);
	}
	
	/**
	 * public LocalDescription getDescriptionFor - returns the local description object for the name
	 * 		passed in
	 * 
	 * @param key String - the name of the element we need to get the description for
	 * 
	 * @return LocalDescription - the local description for the element passed in, this will never
	 * 		return null, another local description object will be created so that things can be nested
	 * 		appropriately.
	 */
	public LocalDescription getDescriptionFor(String key) {
		// Lazily creates and attaches a child, so looking up a description also adds it to the
		// tree.
		LocalDescription retval = (LocalDescription)_children.get(key);
		if(retval == null) {
			retval = new LocalDescription();
			_children.put(key,retval);
			retval.setParent(this);
		}
		return retval;
	}

	/**
	 * public void setDescriptionFor - setter for the description on the key passed in.  this
	 * 		will normally be called when we are coding from an idata, ie lots of replacement
	 * 		of objects will happen
	 * 
	 * @param key String - the key for the description we are setting
	 * @param desc LocalDescription - the non null object of which we are setting the key to
	 */
	public void setDescriptionFor(String key, LocalDescription desc) {
		// Unlike getDescriptionFor, this does not set the child's parent, so renames on it do
		// nothing unless the parent was set elsewhere, as setIData does.
		_children.put(key,desc);
	}
	
	/**
	 * public void renameLocalDescription - renames the child of this guys parent so that we maintain the tree
	 * 		nice like
	 * 
	 * @param oldName String - the name of the key that we are renaming on our parent object
	 * @param newName String - the new name of the key we are replacing on our parent
	 */
	public void renameLocalDescription(String oldName, String newName) {
		// Renames this node's key in its parent; a top-level description has no parent and the
		// call does nothing.
		if(_parent != null) _parent.renameChild(oldName,newName);
	}
	
	public void setIData(IData data) {
		IDataCursor cur = data.getCursor();
		
		if(cur.first(DESC_IDATA_KEY)) {
			_desc = IDataUtil.getString(cur);
		}
		if(_desc == null) _desc = "";
		
		if(cur.first(CHILDREN_IDATA_KEY)) {
			IData kids = IDataUtil.getIData(cur);
			IDataCursor kidCur = kids.getCursor();
			
			while(kidCur.next()) {
				String key = kidCur.getKey();
				// Children are expected to decode as LocalDescription objects; any other value
				// type fails the cast.
				LocalDescription ld = (LocalDescription)kidCur.getValue();
				ld.setParent(this);
				setDescriptionFor(key,ld);
			}
			kidCur.destroy();
		}
		cur.destroy();
	}

	public IData getIData() {
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();
		
		if(_desc != null) {
			cur.insertAfter(DESC_IDATA_KEY,_desc);
		}
		
		// Only children with a non-blank description somewhere below them are written, so empty
		// subtrees are dropped when coding.
		String kidKeys[] = getInterestingChildrenKeys();
		if(kidKeys != null) {
			boolean added = false;
			IData kids = IDataFactory.create();
			IDataCursor kidCur = kids.getCursor();
			for(int i=0; i<kidKeys.length; i++) {
				LocalDescription ld = (LocalDescription)_children.get(kidKeys[i]);
				// Always true for descriptions built here, since _desc is never left null, so
				// every interesting child is inserted.
				if(ld.getLocalDescription() != null || ld.getChildCount() > 0) {
					kidCur.insertAfter(kidKeys[i],ld);
					added = true;
				}
			}
			
			// The children key is written only when at least one child was added.
			if(added) {
				cur.insertAfter(CHILDREN_IDATA_KEY,kids);
			}
			kidCur.destroy();
		}
		cur.destroy();
		return retval;
	}
	
	/**
	 * public boolean containsIntersesting Data - checks this guy and his kids see if there is something
	 * 		interesting for him to write out as a comment.  interesting in this case is either a comment
	 * 		or a non leaf node in our tree.  
	 * 
	 * @return boolean - true if this guy or something below him has a comment or is non leaf, false
	 * 		otherwise
	 */
	public boolean containsInterestingData() {
		// Recursive: a blank or whitespace-only description counts as nothing, so only non-blank
		// text at this node or below makes it interesting; bare non-leaf nodes do not.
		boolean retval = false;
		if((_desc != null) && (_desc.trim().length() > 0)) retval = true;
		else {
			String kids[] = getChildKeys();
			if(kids != null) {
				for(int i=0; i<kids.length&&!retval; i++) {
					LocalDescription kid = getDescriptionFor(kids[i]);
					if(kid.containsInterestingData()) retval = true;
				}
			}
		}
		return retval;
	}
	
	/**
	 * public String[] getInterestingChildrenKeys - collects together the children that have interesting stuff 
	 * 		under themselves
	 * 
	 * @return String[] - a non null collection of the children keys to traverse where interesting stuff will
	 * 		be found, or null if no interesting stuff
	 */
	public String[] getInterestingChildrenKeys() {
		// Returns null rather than an empty array when no child qualifies; callers must check for
		// null.
		String retval[] = null;
		Vector v = new Vector();
		String kids[] = getChildKeys();
		if(kids != null) {
			for(int i=0; i<kids.length; i++) {
				LocalDescription kid = getDescriptionFor(kids[i]);
				if(kid.containsInterestingData()) v.add(kids[i]);
			}
		}
		
		int size = v.size();
		if(size > 0) {
			retval = new String[size];
			v.toArray(retval);
		}
		return retval;
	}
	
	/**
	 * Also returns null, not an empty array, when there are no children.
	 */
	public String[] getChildKeys() {
		String retval[] = null;
		Set s = _children.keySet();
		if(s != null) {
			int size = s.size();
			if(size > 0) {
				retval = new String[size];
				s.toArray(retval);
			}
		}
		return retval;
	}	
}
