/*
 * Stand-in for the content management server's configuration service interface.
 */
package com.sysavio.neptune.configuration.service;

import java.util.Map;

public interface IConfigurationService {

    /**
     * The settings under the path, without the path and its dot, or null when there are none.
     */
    Map<String, String> getProperties(String path);
}
