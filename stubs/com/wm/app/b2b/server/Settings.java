/*
 * Part of the stand-in for the integration server: its settings. A key is read as a system
 * property first, else from the "ffconfig" properties file in the working folder.
 */
package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Settings {
    public static String get(String key) {
        String value = System.getProperty(key);
        File file = new File("ffconfig");
        if (value == null && file.exists()) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                return null;
            }
            value = props.getProperty(key);
        }
        return value;
    }
}
