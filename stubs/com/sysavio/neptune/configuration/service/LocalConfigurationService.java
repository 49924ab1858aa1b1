/*
 * Stand-in for the content management server's configuration service: reads the settings from
 * calremex-settings.properties, shipped in stubs/, or from the file that the system property
 * calremex.settings names.
 */
package com.sysavio.neptune.configuration.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LocalConfigurationService implements IConfigurationService {

    public static final String SETTINGS_PROPERTY = "calremex.settings";

    public Map<String, String> getProperties(String path) {
        Properties settings = new Properties();
        String fileName = System.getProperty(SETTINGS_PROPERTY);
        try (InputStream in = fileName != null ? new FileInputStream(fileName)
                : getClass().getResourceAsStream("/calremex-settings.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        String prefix = path + ".";
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                result.put(name.substring(prefix.length()), settings.getProperty(name));
            }
        }
        return result.isEmpty() ? null : result;
    }
}
