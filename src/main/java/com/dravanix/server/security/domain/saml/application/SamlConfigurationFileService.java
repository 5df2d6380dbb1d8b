/*
 * Keeps the SAML keystore as the configuration file saml.jks, read and written through the shared
 * ConfigurationFileService.
 */
package com.dravanix.server.security.domain.saml.application;

import com.dravanix.config.infrastructure.ConfigurationFileService;
import com.dravanix.config.infrastructure.ConfigurationFileServiceException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Holds no state beyond the injected service. Both methods pass the same fixed name, saml.jks, so
 * the keystore is kept as one configuration file rather than as entries in the settings.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SamlConfigurationFileService {

    private static final String SAML_KEYSTORE_FILE_NAME = "saml.jks";

    ConfigurationFileService configurationFileService;

    /**
     * Returns the stored bytes unchanged, and passes any ConfigurationFileServiceException to the
     * caller without mapping it.
     */
    public byte[] retrieveFile() throws ConfigurationFileServiceException {
        return configurationFileService.retrieveFile(SAML_KEYSTORE_FILE_NAME);
    }

    /**
     * Hands the bytes over as they are; nothing here checks that they form a readable keystore.
     */
    public void storeFile(byte[] keystoreFile) throws ConfigurationFileServiceException {
        configurationFileService.storeFile(SAML_KEYSTORE_FILE_NAME, keystoreFile);
    }
}
