/*
 * Stand-in for the integration server's JournalLogProducer: writes an entry to standard error as
 * the bundle's "major.minor" message filled with its arguments, else its default text, when its
 * severity (0 critical ... 4 debug) is at or above the level of the "journal.level" setting
 * (default 2, warnings).
 */
package com.wm.app.log;

import com.wm.app.b2b.server.Settings;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JournalLogProducer {
    public void logEntry(String bundle, String product, int major, int minor, int severity, String defaultText, Object[] args) {
        String level = Settings.get("journal.level");
        if (severity > (level == null ? 2 : Integer.parseInt(level.trim()))) {
            return;
        }
        String text = defaultText;
        try {
            text = ResourceBundle.getBundle(bundle).getString(major + "." + minor);
        } catch (MissingResourceException | NullPointerException e) {
            // no bundle or no such entry: the default text stands
        }
        if (text != null && args != null) {
            text = MessageFormat.format(text, args);
        }
        System.err.println("[" + product + "." + major + "." + minor + "] " + text);
    }
}
