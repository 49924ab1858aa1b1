/*
 * Stand-in for the content management server's injection: hands out the local stand-ins of the
 * configuration service and the licence manager under their server names.
 */
package com.sysavio.neptune.util;

import com.sysavio.neptune.configuration.service.LocalConfigurationService;
import com.sysavio.neptune.licensing.LocalLicenseManager;

public class InjectionUtil {

    public static <T> T injectInstance(String name, Class<T> type) {
        if (name.equals("cms/ConfigurationService/local")) {
            return type.cast(new LocalConfigurationService());
        }
        if (name.equals("cms/LicenseManager/local")) {
            return type.cast(new LocalLicenseManager());
        }
        throw new IllegalArgumentException("Nothing is bound to " + name);
    }
}
