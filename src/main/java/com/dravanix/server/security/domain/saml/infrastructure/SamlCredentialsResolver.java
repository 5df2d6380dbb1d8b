/*
 * Builds Spring Security SAML2 credentials from a caller-supplied KeyStore. The relying-party
 * entry supplies both a certificate and an RSA private key for the decryption and signing
 * credentials. The asserting-party entry supplies only a certificate, for verification. Public
 * getters delegate to private resolvers, which look up entries through CertificateService by the
 * alias of a SamlCertificateType and turn any failed lookup into a SAMLException. The private key
 * is opened with the password from ProvideSamlSettings, so that password must match the one the
 * entry was stored with.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static com.dravanix.server.security.domain.saml.infrastructure.SamlCertificateType.ASSERTING_PARTY;
import static com.dravanix.server.security.domain.saml.infrastructure.SamlCertificateType.RELYING_PARTY;

import com.dravanix.server.security.domain.auth.infrastructure.CertificateService;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.saml2.core.Saml2X509Credential;

@Log4j2
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SamlCredentialsResolver {

    ProvideSamlSettings provideSamlSettings;
    CertificateService certificateService;

    public Saml2X509Credential getRpDecryptionCredential(KeyStore keyStore) throws SAMLException {
        return resolveRpDecryptionCredential(keyStore);
    }

    public Saml2X509Credential getRpSigningCredential(KeyStore keyStore) throws SAMLException {
        return resolveRpSigningCredential(keyStore);
    }

    public Saml2X509Credential getApVerificationCredential(KeyStore keyStore) throws SAMLException {
        return resolveApVerificationCredential(keyStore);
    }

    /**
     * Exposes the raw certificate for either party, with the same failure rule as the credential
     * getters.
     */
    public X509Certificate getCertificate(SamlCertificateType certificateType, KeyStore keyStore) throws SAMLException{
        return resolveCertificate(certificateType, keyStore);
    }

    private Saml2X509Credential resolveRpDecryptionCredential(KeyStore keyStore) throws SAMLException {
        // The certificate is resolved before the private key, so a missing relying-party
        // certificate is reported even when the key is also missing.
        var x509Certificate = resolveCertificate(RELYING_PARTY, keyStore);
        var rsaPrivateKey = resolvePrivateKey(RELYING_PARTY, keyStore);

        log.debug("{} Decryption Credential is resolving.", RELYING_PARTY.getName());
        return Saml2X509Credential.decryption(rsaPrivateKey, x509Certificate);
    }

    /**
     * Uses the same relying-party certificate and key as the decryption credential; only the
     * credential type differs.
     */
    private Saml2X509Credential resolveRpSigningCredential(KeyStore keyStore) throws SAMLException {
        var x509Certificate = resolveCertificate(RELYING_PARTY, keyStore);
        var rsaPrivateKey = resolvePrivateKey(RELYING_PARTY, keyStore);

        log.debug("{} Signing Credential is resolving.", RELYING_PARTY.getName());
        return Saml2X509Credential.signing(rsaPrivateKey, x509Certificate);
    }

    /**
     * Only the certificate is read here, so no password is involved in building the verification
     * credential.
     */
    private Saml2X509Credential resolveApVerificationCredential(KeyStore keyStore) throws SAMLException {
        var x509Certificate = resolveCertificate(ASSERTING_PARTY, keyStore);

        log.debug("{} Verification Credential is resolving from {} Certificate.", ASSERTING_PARTY.getName(), ASSERTING_PARTY.getName());
        return Saml2X509Credential.verification(x509Certificate);
    }

    private X509Certificate resolveCertificate(SamlCertificateType certificateType, KeyStore keyStore) throws SAMLException {
        var certificateResolutionResult = certificateService.resolveCertificate(keyStore, certificateType.getAlias());
        // The result is Either-style: Left means failure and its contents are discarded, while
        // Right carries the certificate returned by get().
        if (certificateResolutionResult.isLeft()) {
            var message = "Could not resolve %s Certificate associated with alias %s from keystore file!"
                    .formatted(certificateType.getName(), certificateType.getAlias());
            throw new SAMLException(message);
        }

        log.debug("{} Certificate associated with {} alias was resolved from keystore file.", certificateType.getName(), certificateType.getAlias());
        return certificateResolutionResult.get();
    }

    /**
     * The keystore password from settings is also used as the key password. Any Left result,
     * whatever its cause, becomes a SAMLException naming the type and alias.
     */
    private RSAPrivateKey resolvePrivateKey(SamlCertificateType certificateType, KeyStore keyStore) throws SAMLException {
        var privateKeyResolutionResult = certificateService.resolvePrivateKey(keyStore,
                certificateType.getAlias(),
                provideSamlSettings.getPasswordAsCharArray());

        if (privateKeyResolutionResult.isLeft()) {
            var message = "Could not get %s rsaPrivateKey associated with %s alias from keystore file"
                    .formatted(certificateType.getName(), certificateType.getAlias());
            throw new SAMLException(message);
        }

        log.debug("{} rsaPrivateKey associated with {} alias was resolved from keystore file.", certificateType.getName(), certificateType.getAlias());
        return privateKeyResolutionResult.get();
    }
}
