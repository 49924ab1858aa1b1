/*
 * Stand-in for the content management server's licence manager interface.
 */
package com.sysavio.neptune.licensing;

public interface ILicenseManager {

    boolean isImageEditingLicensed();
}
