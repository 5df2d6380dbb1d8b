/*
 * Tests loading and saving the SAML keystore, and the SAML credentials resolved from it.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static com.dravanix.server.security.domain.saml.infrastructure.SamlCertificateType.ASSERTING_PARTY;
import static com.dravanix.server.security.domain.saml.infrastructure.SamlCertificateType.RELYING_PARTY;
import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateKeySize.SIZE_2048;
import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateTimeWindowValidity.ONE_YEAR;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.config.infrastructure.FindConfigTextInterface;
import com.dravanix.server.security.domain.auth.infrastructure.CertificateService;
import com.dravanix.server.security.domain.saml.model.GenerateRelyingPartyCredentials;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Runs its steps in a fixed order on a shared context. The keystore file is absent at the start,
 * then the test creates the store, fills it and saves it, then resolves credentials from the saved
 * copy.
 */
@SpringBootTest
class SamlKeyStoreServiceTest {

    @Autowired
    SamlKeyStoreService samlKeyStoreService;

    @Autowired
    SamlCredentialsResolver samlCredentialsResolver;

    @Autowired
    CertificateService certificateService;

    @Autowired
    ProvideSamlSettings provideSamlSettings;

    @Autowired
    GenerateRelyingPartyCredentials generateRelyingPartyCredentials;

    @Autowired
    FindConfigTextInterface config;

    @Test
    void savesTheKeyStoreAndResolvesSamlCredentialsFromIt() throws Exception {
        // With no stored keystore, retrieveSamlKeyStore throws SAMLException instead of creating a
        // store; resolveSamlKeyStore below is the call that yields an empty one.
        assertThatThrownBy(samlKeyStoreService::retrieveSamlKeyStore).isInstanceOf(SAMLException.class);

        // Besides returning an empty store, this call leaves a non-blank keystore password in the
        // settings, which the next assertion checks.
        var keyStore = samlKeyStoreService.resolveSamlKeyStore();
        assertThat(keyStore.size()).isZero();
        assertThat(config.findValueStringOrEmpty("dravanix.saml.keystore.password")).isNotBlank();

        var relyingParty = generateRelyingPartyCredentials.generateCredentials(SIZE_2048, ONE_YEAR).get();
        var privateKey = relyingParty._1.getPrivate();
        // The key entry is protected with the stored keystore password, the same setting that the
        // resolver later uses to read the private key back.
        certificateService.setCertificateAndPrivateKey(keyStore, RELYING_PARTY.getAlias(), relyingParty._2,
                privateKey, provideSamlSettings.getPasswordAsCharArray());
        // Writing the store is what lets retrieveSamlKeyStore succeed now. The credentials are
        // then taken from the reloaded copy, not from the in-memory store.
        samlKeyStoreService.dumpKeyStore(keyStore);
        var storedKeyStore = samlKeyStoreService.retrieveSamlKeyStore();

        // One relying party entry serves both decryption and signing, so both credentials carry
        // the same key and certificate.
        var decryption = samlCredentialsResolver.getRpDecryptionCredential(storedKeyStore);
        assertThat(decryption.getPrivateKey().getEncoded()).isEqualTo(privateKey.getEncoded());
        assertThat(decryption.getCertificate()).isEqualTo(relyingParty._2);
        var signing = samlCredentialsResolver.getRpSigningCredential(storedKeyStore);
        assertThat(signing.getPrivateKey().getEncoded()).isEqualTo(privateKey.getEncoded());
        assertThat(signing.getCertificate()).isEqualTo(relyingParty._2);

        // Until an asserting party certificate is stored, asking for it throws, and the message
        // names the missing alias.
        assertThatThrownBy(() -> samlCredentialsResolver.getApVerificationCredential(storedKeyStore))
                .isInstanceOf(SAMLException.class)
                .hasMessageContaining(ASSERTING_PARTY.getAlias());
        // Any X.509 certificate can act as the asserting party certificate. It is stored as a
        // certificate-only entry in memory and never written to the file.
        var assertingPartyCertificate = generateRelyingPartyCredentials.generateCredentials(SIZE_2048, ONE_YEAR).get()._2;
        certificateService.setCertificate(storedKeyStore, ASSERTING_PARTY.getAlias(), assertingPartyCertificate);
        assertThat(samlCredentialsResolver.getApVerificationCredential(storedKeyStore).getCertificate()).isEqualTo(assertingPartyCertificate);
    }
}
