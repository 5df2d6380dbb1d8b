/*
 * Loads and saves the SAML JKS keystore as bytes held by SamlConfigurationFileService.
 * retrieveSamlKeyStore demands stored data and uses the existing password. resolveSamlKeyStore
 * tolerates missing data, yields an empty keystore, and takes its password from
 * retrieveOrGeneratePasswordAsCharArray. dumpKeyStore serializes a keystore back to the file
 * service.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.config.infrastructure.ConfigurationFileServiceException;
import com.dravanix.server.security.domain.saml.application.SamlConfigurationFileService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

@Log4j2
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class SamlKeyStoreService {
    ProvideSamlSettings provideSamlSettings;

    SamlConfigurationFileService samlConfigurationFileService;

    /**
     * This method declares no checked exception but calls loadKeyStore, which throws
     * SAMLException, so SAMLException must be unchecked.
     */
    public KeyStore retrieveSamlKeyStore() {
        return loadKeyStore(true);
    }

    public KeyStore resolveSamlKeyStore() throws SAMLException {
        return loadKeyStore(false);
    }

    private KeyStore loadKeyStore(boolean keystoreShouldExists) throws SAMLException {
        try {
            byte[] savedKeystoreFile = samlConfigurationFileService.retrieveFile();

            if (keystoreShouldExists && !isKeystoreDataFound(savedKeystoreFile)) {
                throw new SAMLException("saml keystore data not found!");
            }

            return loadKeyStoreInternal(savedKeystoreFile, keystoreShouldExists);
        } catch (ConfigurationFileServiceException e) {
            throw new SAMLException("saml.jks file could not be retrieved!", e);
        }
    }

    private static boolean isKeystoreDataFound(byte[] savedKeystoreFile) {
        // Null and zero-length arrays both count as no data. A length can never be negative, so <=
        // 0 behaves as == 0.
        return !(savedKeystoreFile == null || savedKeystoreFile.length <= 0);
    }

    private KeyStore loadKeyStoreInternal(byte[] keystoreData, boolean keystoreShouldExists) throws SAMLException {
        // With no data the stream is null, and KeyStore.load(null, password) initializes a new
        // empty keystore. Try-with-resources skips closing a null resource.
        try (var keystoreFileInputStream = isKeystoreDataFound(keystoreData) ? new ByteArrayInputStream(keystoreData) : null) {
            var keyStore = KeyStore.getInstance("JKS");
            // Opening an existing keystore uses the stored password, while creating a new one goes
            // through retrieveOrGeneratePasswordAsCharArray instead.
            var passwordAsCharArray = keystoreShouldExists ? provideSamlSettings.getPasswordAsCharArray() : provideSamlSettings.retrieveOrGeneratePasswordAsCharArray();
            keyStore.load(keystoreFileInputStream, passwordAsCharArray);
            return keyStore;
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            throw new SAMLException("Could not read saml keystore data", e);
        }
    }

    public void dumpKeyStore(KeyStore keyStore) throws SAMLException {
        try (var outputStream = new ByteArrayOutputStream()) {
            // Stores with getPasswordAsCharArray, the same password retrieveSamlKeyStore loads
            // with, so the saved bytes can be read back.
            keyStore.store(outputStream, provideSamlSettings.getPasswordAsCharArray());
            samlConfigurationFileService.storeFile(outputStream.toByteArray());
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | ConfigurationFileServiceException e) {
            throw new SAMLException("Failed to dump saml keystore", e);
        }
    }
}
