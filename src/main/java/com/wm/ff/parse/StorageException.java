/*
 * ServiceException subtype for failures in storing parsed data; StackElement.addUndefinedData
 * wraps tspace ReservationException in it. Each constructor passes its arguments straight to the
 * matching ServiceException constructor, so message, cause and resource-bundle details behave as
 * in the superclass.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.ServiceException;

public class StorageException extends ServiceException {

	public StorageException() {
		super();
	}

	public StorageException(Throwable t) {
		super(t);
	}

	public StorageException(String msg) {
		super(msg);
	}

	public StorageException(Class bundleClass, String bundleKey, String sourceID,
			Object[] substitutions) {
		super(bundleClass, bundleKey, sourceID, substitutions);
	}

	public StorageException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public StorageException(Class bundleClass, String bundleKey, String sourceID,
			String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public StorageException(Class bundleClass, String bundleKey, String sourceID, Throwable t,
			Object[] substitutions) {
		super(bundleClass, bundleKey, sourceID, t, substitutions);
	}

}
