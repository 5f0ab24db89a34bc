/* Stand-in for the integration server's LocalizedMessage: a bundle message looked up by key and filled with MessageFormat. */
package com.wm.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizedMessage {
    private final String bundleName;
    private final String key;
    private final Object[] values;
    private final ClassLoader loader;

    public LocalizedMessage(String bundleName, String key, Object[] values, ClassLoader loader) {
        this.bundleName = bundleName;
        this.key = key;
        this.values = values;
        this.loader = loader;
    }

    public String getLocalizedMessage(Locale locale) {
        String pattern = ResourceBundle.getBundle(bundleName, locale, loader).getString(key);
        return values == null ? pattern : new MessageFormat(pattern, locale).format(values);
    }
}
