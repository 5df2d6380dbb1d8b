/*
 * Tests that the relying party's key pair and self-signed certificate follow the requested size,
 * lifetime and the configured domain.
 */
package com.dravanix.server.security.domain.saml.model;

import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateKeySize.SIZE_2048;
import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateTimeWindowValidity.TWO_YEARS;
import static org.assertj.core.api.Assertions.assertThat;

import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Relies on the test properties setting the SAML domain to sso.example.test, which becomes the
 * certificate's common name.
 */
@SpringBootTest
class GenerateRelyingPartyCredentialsTest {

    @Autowired
    GenerateRelyingPartyCredentials generateRelyingPartyCredentials;

    @Test
    void generatesASelfSignedCertificateOfTheRequestedSizeAndLifetime() throws Exception {
        // In the returned tuple, _1 is the key pair and _2 is the certificate.
        var credentials = generateRelyingPartyCredentials.generateCredentials(SIZE_2048, TWO_YEARS).get();
        var publicKey = credentials._1.getPublic();
        var certificate = credentials._2;

        assertThat(((RSAPublicKey) publicKey).getModulus().bitLength()).isEqualTo(2048);
        assertThat(certificate.getSubjectX500Principal().getName()).isEqualTo("CN=sso.example.test");
        assertThat(certificate.getPublicKey().getEncoded()).isEqualTo(publicKey.getEncoded());
        // verify throws unless the certificate was signed with the private key matching this
        // public key, which proves that the certificate is self-signed.
        certificate.verify(publicKey);
        // Reading the size and lifetime back with from(certificate) checks that generation and
        // parsing agree: a 2048-bit modulus and a two-year window.
        assertThat(SamlRpCertificateKeySize.from(certificate).get()).isEqualTo(SIZE_2048);
        assertThat(SamlRpCertificateTimeWindowValidity.from(certificate).get()).isEqualTo(TWO_YEARS);
    }
}
