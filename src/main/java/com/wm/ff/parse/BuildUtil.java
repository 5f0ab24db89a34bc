/*
 * Copies node definitions into a target document part holder, resolving other definitions from the
 * target first and then from the source holders in array order. A set of "name$type" keys records
 * what this builder has added, so that with overwrite on, getFromSource returns only definitions
 * this builder itself put in the target. saveTarget writes the target back under its own name once
 * the definitions are in place.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;

import java.util.HashSet;

public class BuildUtil {

    DocumentPartHolder[]	_sourceHolders;
    DocumentPartHolder		_targetHolder;
    boolean					_overwriteTarget;
    Namespace				ns;
    /**
     * Keys are the name, "$" and the type; for example, name "Rec1" with type 2 gives "Rec1$2".
     */
    HashSet					_created;
    
    /**
     * Used by subclasses, with holders they already have.
     */
    protected BuildUtil(DocumentPartHolder target, DocumentPartHolder[] sourceHolders, boolean overwrite) {
        // This constructor leaves ns null and does not check the holders for null.
        this._targetHolder		= target;
        this._overwriteTarget	= overwrite;
        this._created			= new HashSet();
        this._sourceHolders		= sourceHolders;
    }

    public BuildUtil(String targetHolder, String[] sourceHolders, boolean overwrite)
        throws StorageException
    {
	    this._overwriteTarget = overwrite;
		_created = new HashSet();
		ns = Namespace.current();

        try {
			// Each holder name is resolved through NodeUtil; the first one not found stops
			// construction with a StorageException naming it, and any other exception is wrapped
			// in one.
			_targetHolder = NodeUtil.getDocumentPartHolder(targetHolder);
			if ( _targetHolder == null ) {
				// A missing target or source holder is an error.
				throw new StorageException(Util.getMessage(BuildRec.MSG_CANNOT_FIND_DICTIONARY, targetHolder));
			}
			
					// A null source array leaves _sourceHolders null, which the lookup methods
					// allow.
					if ( sourceHolders != null ) {
		            this._sourceHolders = new DocumentPartHolder[sourceHolders.length];
		            for (int i = 0; i < sourceHolders.length; i++) {
		                _sourceHolders[i] = NodeUtil.getDocumentPartHolder(sourceHolders[i]);
		                if ( _sourceHolders[i] == null ) {
		                    throw new StorageException(Util.getMessage(BuildRec.MSG_CANNOT_FIND_DICTIONARY, sourceHolders[i]));
		                }
		            }
		        }
		
		}
		catch (StorageException se)
		{
			throw se;
		}
        catch (Exception e) {
            throw new StorageException(e);
        }		
    }

    public void addToTarget(String name, NodeDefinition def) {
    	if ( def != null ) {
	    	short type = def.getType();
			// Without overwrite, an existing definition of the same name and type is kept and the
			// new one dropped; a null def is ignored.
			if ( _overwriteTarget || _targetHolder.getDefinition(name, type) == null) {
				_targetHolder.addDefinition(name, def);
				putCreated(name, def.getType()); 
			}
    	}
    }


    public NodeDefinition getFromSource(String name, short type) {
        NodeDefinition	retval 	= null;
        
        // With overwrite on, a definition not added by this builder yields null even when a holder
        // has it, so older target content is not reused.
        if ( _overwriteTarget && !getCreated(name, type) ) {
            //When overwriting, only definitions already created in the
            //target by this builder are looked up.
        } else {
            //look in the _targetHolder first
            retval = _targetHolder.getDefinition(name, type);
            
            if (retval == null && _sourceHolders != null) {
                for (int i=0; i < _sourceHolders.length; i++) {
                    retval = _sourceHolders[i].getDefinition(name, type);
                    
                    if (retval != null) {
                        break;
                    }
                }
           }
        }

        return retval;
    }

    /**
     * Returns the NSName of the holder that defines the name and type, checking the target first
     * and then the sources in order, or null if none does.
     */
    public NSName getTarget(String name, short type) {
        NSName	retval 	= null;

        NodeDefinition def = null;
        
        def = _targetHolder.getDefinition(name, type);
        
        if ( def == null ) {
            if (_sourceHolders != null) {
                for (int i=0; i < _sourceHolders.length; i++) {
                    def = _sourceHolders[i].getDefinition(name, type);
                    
                    if (def != null) {
						retval = _sourceHolders[i].getNSName();
                        break;
                    }
                }
           }
        } 
        else {
            retval = _targetHolder.getNSName();
        }

        return retval;
    }
    
    public void saveTarget() throws StorageException {
    	NodeUtil.saveDocumentPartHolder(_targetHolder.getNSName().toString(), _targetHolder);
    }


    private boolean getCreated(String name, short type) {
		return _created.contains(name + "$" + type);
	}

	private void putCreated(String name, short type) {
		_created.add(name + "$" + type );
	}


}
