package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Loads CalreMex configuration settings from {@link IConfigurationService}
 */
public class CalremexConfigHelper {

    private static final Logger logger = Logger.getLogger(CalremexConfigHelper.class);
    private static String IMAGEEDITOR_SETTINGS_PATH = "com.ericsson.cms.contentmgmt.imageeditor";
    private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";

    ILicenseManager licenseManager;
    IConfigurationService configurationService;
    private Map<String, String> calreMexSettings;

    private static CalremexConfigHelper instance;

    private CalremexConfigHelper(){
        licenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local",
                ILicenseManager.class);
        configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
                IConfigurationService.class);

        // Must follow injection, since load() uses the configuration service.
        load();
    }

    /**
     * Load the calreMexSettings
     */
    private void load(){
        calreMexSettings = configurationService.getProperties(IMAGEEDITOR_SETTINGS_PATH);
        // A null result is logged and replaced by an empty map, so the license entry can still be
        // added and callers never get null.
        if (calreMexSettings == null){
            String errMsg = "Error loading CalreMex settings: ";
            errMsg += "ConfigurationService returned 'null' for CalreMex settings path: " + IMAGEEDITOR_SETTINGS_PATH;
            logger.error(errMsg);

            // Initiate an empty map for put
            calreMexSettings = new HashMap<String, String>();
        }
        //Add Image Editing License Setting to the Map
        calreMexSettings.put(EDIT_IMAGE_LIC_KEY, PMMLicenseManager.isImageEditingLicensed());
    }

    public Map<String, String> getCalreMexSettings() {
        // Returns the held map itself, so a caller's changes reach every later caller.
        return calreMexSettings;
    }

    /**
     * Built on the first call and then reused, so settings are read only once, also when
     * requests make that first call at the same time.
     */
    public static synchronized CalremexConfigHelper getInstance(){
        if(instance == null){
            instance = new CalremexConfigHelper();
        }

        return instance;
    }
}
