/*
 * Tests key-store entry handling on a JKS key store, with a key and certificate that the
 * application generates.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.CERTIFICATE_TYPE_NOT_FOUND;
import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.PRIVATE_KEY_NOT_FOUND;
import static com.dravanix.server.security.domain.auth.infrastructure.CertificateErrorCode.PRIVATE_KEY_NOT_READABLE;
import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateKeySize.SIZE_2048;
import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateTimeWindowValidity.ONE_YEAR;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.server.security.domain.saml.model.GenerateRelyingPartyCredentials;

import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class CertificateServiceTest {

    @Autowired
    CertificateService certificateService;

    @Autowired
    GenerateRelyingPartyCredentials generateRelyingPartyCredentials;

    @Test
    void storesResolvesAndDeletesKeyStoreEntries() throws Exception {
        var credentials = generateRelyingPartyCredentials.generateCredentials(SIZE_2048, ONE_YEAR).get();
        var privateKey = credentials._1.getPrivate();
        var certificate = credentials._2;
        var keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, null);

        certificateService.setCertificateAndPrivateKey(keyStore, "rp", certificate, privateKey, "secret".toCharArray());
        var password = "secret".toCharArray();
        assertThat(certificateService.isCertificateAvailable(keyStore, "rp").get()).isTrue();
        assertThat(certificateService.resolveCertificate(keyStore, "rp").get()).isEqualTo(certificate);
        assertThat(certificateService.resolvePrivateKey(keyStore, "rp", password).get().getEncoded()).isEqualTo(privateKey.getEncoded());
        assertThat(password).containsOnly('\u0000');

        assertThat(certificateService.resolveCertificate(keyStore, "unknown").getLeft()).isEqualTo(CERTIFICATE_TYPE_NOT_FOUND);
        assertThat(certificateService.resolvePrivateKey(keyStore, "unknown", "secret".toCharArray()).getLeft()).isEqualTo(PRIVATE_KEY_NOT_FOUND);
        assertThat(certificateService.resolvePrivateKey(keyStore, "rp", "wrong".toCharArray()).getLeft()).isEqualTo(PRIVATE_KEY_NOT_READABLE);

        certificateService.setCertificate(keyStore, "trusted", certificate);
        assertThat(certificateService.resolveCertificate(keyStore, "trusted").get()).isEqualTo(certificate);

        certificateService.deleteCertificateAndPrivateKey(keyStore, "rp");
        assertThat(certificateService.isCertificateAvailable(keyStore, "rp").get()).isFalse();

        assertThatThrownBy(() -> certificateService.resolveCertificate(keyStore, " ")).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> certificateService.resolvePrivateKey(keyStore, "trusted", new char[0])).isInstanceOf(IllegalArgumentException.class);
    }
}
