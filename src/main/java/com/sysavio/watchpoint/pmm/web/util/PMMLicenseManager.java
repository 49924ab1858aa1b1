package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * Answers the licence questions of the web part from the server's licence manager.
 */
public class PMMLicenseManager {

    /**
     * "true" or "false", as the settings map holds it.
     */
    public static String isImageEditingLicensed() {
        ILicenseManager licenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local",
                ILicenseManager.class);
        return String.valueOf(licenseManager.isImageEditingLicensed());
    }
}
