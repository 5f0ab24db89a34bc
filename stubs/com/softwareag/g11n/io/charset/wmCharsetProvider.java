/*
 * Stand-in for the server's g11n charset provider: serves the JDK's own charsets as wmCharsets,
 * under their own names and under "WM_" plus their names. Registered in META-INF/services, so the
 * JDK also knows the "WM_" names (new String(bytes, "WM_UTF-8")).
 */
package com.softwareag.g11n.io.charset;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class wmCharsetProvider extends CharsetProvider {

    public Charset charsetForName(String name) {
        String jdkName = name.startsWith("WM_") ? name.substring(3) : name;
        try {
            return Charset.isSupported(jdkName) ? new wmCharset(name, Charset.forName(jdkName)) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static final ThreadLocal<Boolean> LISTING = ThreadLocal.withInitial(() -> false);

    public Iterator<Charset> charsets() {
        List<Charset> list = new ArrayList<>();
        if (!LISTING.get()) { // Charset.availableCharsets() asks this provider too
            LISTING.set(true);
            try {
                for (String name : Charset.availableCharsets().keySet()) {
                    list.add(charsetForName("WM_" + name));
                }
            } finally {
                LISTING.set(false);
            }
        }
        return list.iterator();
    }
}
