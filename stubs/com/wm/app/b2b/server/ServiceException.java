/* Stand-in for the integration server's ServiceException: a failed service, its message given or looked up in a bundle class. */
package com.wm.app.b2b.server;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ServiceException extends Exception {
    public ServiceException() {
        super();
    }

    public ServiceException(Throwable t) {
        super(t.getMessage(), t);
    }

    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
        this(bundleClass, bundleKey, sourceID, null, substitutions);
    }

    public ServiceException(Class bundleClass, String bundleKey, String sourceID) {
        this(bundleClass, bundleKey, sourceID, null, null);
    }

    public ServiceException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
        this(bundleClass, bundleKey, sourceID, null, new Object[] {substitution});
    }

    public ServiceException(Class bundleClass, String bundleKey, String sourceID, Throwable t, Object[] substitutions) {
        super(message(bundleClass, bundleKey, substitutions), t);
    }

    private static String message(Class bundleClass, String key, Object[] substitutions) {
        String pattern = ResourceBundle.getBundle(bundleClass.getName()).getString(key);
        return substitutions == null ? pattern : MessageFormat.format(pattern, substitutions);
    }
}
