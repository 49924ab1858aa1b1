/*
 * Stand-in for the content management server's licence manager: there is no licence server here,
 * so every licence is refused.
 */
package com.sysavio.neptune.licensing;

public class LocalLicenseManager implements ILicenseManager {

    public boolean isImageEditingLicensed() {
        return false;
    }
}
