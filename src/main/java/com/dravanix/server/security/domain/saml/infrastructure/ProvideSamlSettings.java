/*
 * Reads the SAML settings through LoadConfigSecurityService: the keystore password, the domain
 * that names the relying party certificate, and the IdP metadata settings. Where no keystore
 * password is set yet, retrieveOrGeneratePasswordAsCharArray generates one and saves it, so that
 * getPasswordAsCharArray reads the same one afterwards.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static org.apache.commons.lang3.StringUtils.isBlank;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.security.domain.config.application.LoadConfigSecurityService;

import java.security.SecureRandom;
import java.util.Base64;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Component;

@Component
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class ProvideSamlSettings {

    private static final String KEYSTORE_PASSWORD = "dravanix.saml.keystore.password";
    private static final String DOMAIN = "dravanix.saml.domain";
    private static final String MANUAL_UPLOAD_ENABLED = "dravanix.saml.upload.metadata.manual.enabled";
    private static final String IDP_METADATA_FILE = "dravanix.saml.idp.metadata.file";
    private static final String IDP_METADATA_URL = "dravanix.saml.idp.metadata.url";
    private static final int GENERATED_PASSWORD_BYTES = 24;

    LoadConfigSecurityService loadConfigSecurityService;
    IConfigManager configManager;

    /**
     * Gives a fresh array on every call, since CertificateService wipes the one it is given.
     */
    public char[] getPasswordAsCharArray() {
        return loadConfigSecurityService.loadValueString(KEYSTORE_PASSWORD).toCharArray();
    }

    public char[] retrieveOrGeneratePasswordAsCharArray() {
        var password = loadConfigSecurityService.loadValueString(KEYSTORE_PASSWORD);
        if (isBlank(password)) {
            var randomBytes = new byte[GENERATED_PASSWORD_BYTES];
            new SecureRandom().nextBytes(randomBytes);
            password = Base64.getEncoder().encodeToString(randomBytes);
            configManager.saveValue(KEYSTORE_PASSWORD, password);
        }
        return password.toCharArray();
    }

    public String getDomain() {
        return loadConfigSecurityService.loadValueString(DOMAIN);
    }

    public boolean isManualUploadEnabled() {
        return Boolean.parseBoolean(loadConfigSecurityService.loadValueString(MANUAL_UPLOAD_ENABLED));
    }

    /**
     * The uploaded IdP metadata, as Base64 text.
     */
    public String getIdpMetadataFile() {
        return loadConfigSecurityService.loadValueString(IDP_METADATA_FILE);
    }

    public String getIdpMetadataUrl() {
        return loadConfigSecurityService.loadValueString(IDP_METADATA_URL);
    }
}
