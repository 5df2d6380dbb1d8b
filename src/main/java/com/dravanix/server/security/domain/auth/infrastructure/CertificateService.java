package com.dravanix.server.security.domain.auth.infrastructure;

import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.CERTIFICATE_TYPE_NOT_FOUND;
import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.INVALID_CERTIFICATE_TYPE;
import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.INVALID_PRIVATE_KEY_TYPE;
import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.KEYSTORE_NOT_READABLE;
import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.PRIVATE_KEY_NOT_FOUND;
import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.PRIVATE_KEY_NOT_READABLE;

import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

import lombok.extern.log4j.Log4j2;

/**
 * Service responsible for handling certificate and private key operations in a key store.
 * This service provides functionalities for certificate resolution, private key assertions,
 * and management of key entries within a KeyStore.
 */
@Log4j2
public class CertificateService {

    /**
     * Determines if a certificate with the specified alias is available in the given key store.
     * <p>
     * This method checks whether the certificate associated with the provided alias exists in
     * the specified {@link KeyStore}. If the operation encounters an issue accessing the key
     * store, it logs the error and returns a failed {@link Either} with the corresponding
     * {@link CertificateErrorCode}.
     *
     * @param ks               the {@link KeyStore} to check for the certificate
     * @param certificateAlias the alias of the certificate to search for; must not be null or blank
     * @return an {@link Either} containing {@code true} if the certificate with the provided alias exists,
     *         {@code false} otherwise, or a failure containing a {@link CertificateErrorCode} if the operation fails
     * @throws IllegalArgumentException if either {@code ks} is null or {@code certificateAlias} is null or blank
     */
    public Either<CertificateErrorCode, Boolean> isCertificateAvailable(KeyStore ks, String certificateAlias) {
        ArgumentValidator.forKeyStoreOperation()
                .withKeyStore(ks)
                .withCertificateAlias(certificateAlias)
                .validate();
        try {
            return Result.success(ks.containsAlias(certificateAlias));
        } catch (KeyStoreException exc) {
            log.error(KEYSTORE_NOT_READABLE, exc);
            return Result.fail(KEYSTORE_NOT_READABLE);
        }
    }

    /**
     * Resolves a certificate from the specified key store by its alias.
     * If the certificate is found and is of the type {@link X509Certificate},
     * it is returned wrapped in a success {@link Either}. Otherwise, an error is
     * returned indicating either that the certificate is of an invalid type
     * or cannot be found in the key store.
     *
     * @param ks               the {@link KeyStore} from which the certificate is to be retrieved; must not be null
     * @param certificateAlias the alias of the certificate to resolve from the key store; must not be null or blank
     * @return an {@link Either} containing an {@link X509Certificate} if the certificate is successfully retrieved,
     *         or a failure with an error code representing the reason for failure
     * @throws IllegalArgumentException if the key store is null or the certificate alias is null or blank
     */
    public Either<CertificateErrorCode, X509Certificate> resolveCertificate(KeyStore ks, String certificateAlias) {
        ArgumentValidator.forKeyStoreOperation()
                .withKeyStore(ks)
                .withCertificateAlias(certificateAlias)
                .validate();
        try {
            Certificate certificate = ks.getCertificate(certificateAlias);
            if (null == certificate) {
                log.warn(CERTIFICATE_TYPE_NOT_FOUND);
                return Result.fail(CERTIFICATE_TYPE_NOT_FOUND);
            }
            if (certificate instanceof X509Certificate x509Certificate) {
                return Result.success(x509Certificate);
            } else {
                log.warn("Certificate {} is not X509 type: {}", certificateAlias, certificate.getType());
                return Result.fail(INVALID_CERTIFICATE_TYPE);
            }
        } catch (KeyStoreException exc) {
            log.error(KEYSTORE_NOT_READABLE, exc);
            return Result.fail(KEYSTORE_NOT_READABLE);
        }
    }

    /**
     * Resolves and retrieves an RSA private key from a specified key store using the given alias and password.
     *
     * @param ks the {@code KeyStore} instance from which the private key is retrieved; must not be null
     * @param certificateAlias the alias associated with the private key to be retrieved; must not be null or blank
     * @param password the password required to access the private key; must not be null or empty
     * @return an {@code Either} containing either an {@code RSAPrivateKey} if the private key is successfully retrieved
     *         or an {@code CertificateErrorCode} indicating the type of error encountered (e.g., key not found,
     *         invalid key type, key readability issue, or key-store invocation issue)
     */
    public Either<CertificateErrorCode, RSAPrivateKey> resolvePrivateKey(KeyStore ks, String certificateAlias, char[] password) {
        ArgumentValidator.forPrivateKeyOperation()
                .withKeyStore(ks)
                .withCertificateAlias(certificateAlias)
                .withPassword(password)
                .validate();
        try {
            Key key = ks.getKey(certificateAlias, password);
            if (null == key) {
                log.warn(PRIVATE_KEY_NOT_FOUND);
                return Result.fail(PRIVATE_KEY_NOT_FOUND);
            }
            if (key instanceof RSAPrivateKey rsaPrivateKey) {
                return Result.success(rsaPrivateKey);
            } else {
                log.warn("Private key {} is not RSA type: {}", certificateAlias, key.getClass());
                return Result.fail(INVALID_PRIVATE_KEY_TYPE);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException exc) {
            log.error(PRIVATE_KEY_NOT_READABLE, exc);
            return Result.fail(PRIVATE_KEY_NOT_READABLE);
        } finally {
            if (null != password) {
                Arrays.fill(password, '\u0000');
            }
        }
    }

    /**
     * Sets a private key and its associated certificate in the specified {@link KeyStore} under
     * the given alias, protected by the provided password. This is used to store a private key
     * along with its corresponding X.509 certificate.
     *
     * @param ks the {@link KeyStore} into which the private key and certificate will be stored; must not be null
     * @param certificateAlias the alias under which the private key and certificate will be stored; must not be null or blank
     * @param certificate the {@link X509Certificate} to be associated with the private key; must not be null
     * @param privateKey the {@link PrivateKey} to be stored; must not be null
     * @param password the password protecting the private key; must not be null or empty
     * @throws KeyStoreException if the key store cannot be accessed or modified
     * @throws IllegalArgumentException if any of the input parameters are null or invalid
     */
    public void setCertificateAndPrivateKey(KeyStore ks, String certificateAlias, X509Certificate certificate, PrivateKey privateKey, char[] password) throws KeyStoreException {
        ArgumentValidator.forCertificateAndPrivateKeyOperation()
                .withKeyStore(ks)
                .withCertificateAlias(certificateAlias)
                .withCertificate(certificate)
                .withPrivateKey(privateKey)
                .withPassword(password)
                .validate();

        ks.setEntry(certificateAlias, new KeyStore.PrivateKeyEntry(privateKey, new Certificate[]{certificate}), new KeyStore.PasswordProtection(password));
    }


    /**
     * Adds or updates a certificate entry in the provided key store under the given alias.
     * Ensures that all input parameters are valid and throws exceptions if necessary.
     *
     * @param ks               The key store where the certificate will be set. Must not be null.
     * @param certificateAlias The alias to associate with the certificate. Must not be null or blank.
     * @param certificate      The X509 certificate to store. Must not be null.
     * @throws KeyStoreException if a key store related error occurs.
     * @throws IllegalArgumentException if any of the parameters are invalid.
     */
    public void setCertificate(KeyStore ks, String certificateAlias, X509Certificate certificate) throws KeyStoreException {
        ArgumentValidator.forCertificateOperation()
                .withKeyStore(ks)
                .withCertificateAlias(certificateAlias)
                .withCertificate(certificate)
                .validate();

        ks.setEntry(certificateAlias, new KeyStore.TrustedCertificateEntry(certificate), null);
    }

    /**
     * Deletes a certificate and its associated private key from the specified key store.
     *
     * @param ks the key store from which the certificate and private key are to be removed; must not be null
     * @param certificateAlias the alias of the certificate and private key entry to be deleted; must not be null or blank
     * @throws KeyStoreException if the key store cannot be accessed or modified
     * @throws IllegalArgumentException if the provided {@code ks} is null or {@code certificateAlias} is null or blank
     */
    public void deleteCertificateAndPrivateKey(KeyStore ks, String certificateAlias) throws KeyStoreException {
        ArgumentValidator.forKeyStoreOperation()
                .withKeyStore(ks)
                .withCertificateAlias(certificateAlias)
                .validate();
        ks.deleteEntry(certificateAlias);
    }


    /**
     * Inner class used to validate arguments for certificate-related operations in a flexible, fluent way.
     * This class allows specifying which arguments are required for a particular operation
     * and provides methods for validating those arguments.
     */
    private static class ArgumentValidator {

        /**
         * Factory method to create an {@code ArgumentValidator} instance for performing keystore-related operations.
         *
         * @return a new instance of {@code ArgumentValidator} for keystore operations
         */
        public static ArgumentValidator forKeyStoreOperation() {
            return new ArgumentValidator();
        }

        /**
         * Factory method to create an {@code ArgumentValidator} instance configured to require the certificate.
         * This method marks the certificate as a required argument for validation.
         *
         * @return a new instance of {@code ArgumentValidator} configured to require the certificate
         */
        public static ArgumentValidator forCertificateOperation() {
            ArgumentValidator validator = new ArgumentValidator();
            validator.certificateRequired = true;
            return validator;
        }

        /**
         * Factory method to create an {@code ArgumentValidator} instance configured for performing private key operations.
         * This instance ensures that the password is treated as a required argument during validation.
         *
         * @return a new instance of {@code ArgumentValidator} configured for private key operations with password requirement
         */
        public static ArgumentValidator forPrivateKeyOperation() {
            ArgumentValidator validator = new ArgumentValidator();
            validator.passwordRequired = true;
            return validator;
        }

        /**
         * Factory method to create an {@code ArgumentValidator} instance configured for operations
         * that require certificate, private key, and password validation. This method marks all
         * relevant fields ({@code certificateRequired}, {@code privateKeyRequired}, and
         * {@code passwordRequired}) as required for validation.
         *
         * @return a new {@code ArgumentValidator} instance configured for certificate and private key operations
         */
        public static ArgumentValidator forCertificateAndPrivateKeyOperation() {
            ArgumentValidator validator = new ArgumentValidator();
            validator.certificateRequired = true;
            validator.privateKeyRequired = true;
            validator.passwordRequired = true;
            return validator;
        }

        /////////////////////////////////////////////////////////////////////////

        private KeyStore keyStore;
        private String certificateAlias;
        private X509Certificate certificate;
        private PrivateKey privateKey;
        private char[] password;

        private boolean certificateRequired;
        private boolean privateKeyRequired;
        private boolean passwordRequired;

        /**
         * Sets the key store to be used for the operation.
         *
         * @param keyStore the {@link KeyStore} instance to be used; must not be null
         * @return the {@link ArgumentValidator} instance for method chaining
         */
        public ArgumentValidator withKeyStore(KeyStore keyStore) {
            this.keyStore = keyStore;
            return this;
        }

        /**
         * Sets the alias for the certificate to be used in the operation.
         *
         * @param certificateAlias the alias of the certificate as a String; must not be null or blank
         * @return the {@link ArgumentValidator} instance for method chaining
         */
        public ArgumentValidator withCertificateAlias(String certificateAlias) {
            this.certificateAlias = certificateAlias;
            return this;
        }

        /**
         * Sets the X509 certificate to be used in the operation.
         *
         * @param certificate the {@link X509Certificate} to be used; must not be null
         * @return the {@link ArgumentValidator} instance for method chaining
         */
        public ArgumentValidator withCertificate(X509Certificate certificate) {
            this.certificate = certificate;
            return this;
        }

        /**
         * Sets the private key to be used in the operation.
         *
         * @param privateKey the {@link PrivateKey} instance to be used; must not be null
         * @return the {@link ArgumentValidator} instance for method chaining
         */
        public ArgumentValidator withPrivateKey(PrivateKey privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        /**
         * Sets the password to be used in the operation.
         *
         * @param password the password as a character array; must not be null or empty
         * @return the {@link ArgumentValidator} instance for method chaining
         */
        public ArgumentValidator withPassword(char[] password) {
            this.password = password;
            return this;
        }

        /**
         * Validates all required arguments and ensures they are present and valid.
         * Throws {@code IllegalArgumentException} if any required argument is missing or invalid.
         */
        public void validate() {
            validateKeyStore();
            validateCertificateAlias();
            validateCertificate();
            validatePrivateKey();
            validatePassword();
        }

        /**
         * Validates that the {@code KeyStore} instance is not null.
         * Throws an {@code IllegalArgumentException} if the {@code KeyStore} is null.
         */
        private void validateKeyStore() {
            if (keyStore == null) {
                throw new IllegalArgumentException("KeyStore must not be null");
            }
        }

        /**
         * Validates the {@code certificateAlias} field to ensure it is not null or blank.
         *
         * @throws IllegalArgumentException if the {@code certificateAlias} is null or blank
         */
        private void validateCertificateAlias() {
            if (certificateAlias == null || certificateAlias.isBlank()) {
                throw new IllegalArgumentException("Certificate alias must not be null or blank");
            }
        }

        /**
         * Validates the certificate input and ensures that it is not null if the certificate is required
         * for the current operation.
         *
         * This method checks if the certificate is present and valid based on the {@code certificateRequired} flag.
         * If the certificate is required but null, an {@code IllegalArgumentException} is thrown.
         *
         * @throws IllegalArgumentException if a certificate is required but is null
         */
        private void validateCertificate() {
            if (certificate == null && certificateRequired) {
                throw new IllegalArgumentException("Certificate must not be null");
            }
        }

        /**
         * Validates the private key input for the operation.
         * Ensures that the private key is not null if it is required for the operation.
         *
         * @throws IllegalArgumentException if the private key is required but is null.
         */
        private void validatePrivateKey() {
            if (privateKey == null && privateKeyRequired) {
                throw new IllegalArgumentException("Private key must not be null");
            }
        }

        /**
         * Validates the password field to ensure it meets the required conditions.
         * Ensures that the password is not null or empty when a password is required.
         * Throws an {@code IllegalArgumentException} if the validation fails.
         *
         * @throws IllegalArgumentException if the password is null or empty when required.
         */
        private void validatePassword() {
            if ((password == null || password.length == 0) && passwordRequired) {
                throw new IllegalArgumentException("Password must not be null or empty");
            }
        }

    }
}
