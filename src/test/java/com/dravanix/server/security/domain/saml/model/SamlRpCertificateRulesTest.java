/*
 * Tests the supported relying party key sizes and certificate lifetimes given as numbers.
 */
package com.dravanix.server.security.domain.saml.model;

import static com.dravanix.server.security.domain.saml.model.SamlValidationErrorCode.RELYING_PARTY_CERTIFICATE_TIME_WINDOW_INVALID;
import static com.dravanix.server.security.domain.saml.model.SamlValidationErrorCode.RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_SIZE;
import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * A plain unit test without a Spring context, since the from methods are static.
 */
class SamlRpCertificateRulesTest {

    @Test
    void mapsSupportedKeySizesAndRejectsOthers() {
        // 4096 maps to its constant. 3072 is rejected because only the listed sizes are supported,
        // and null gives the same error code instead of throwing.
        assertThat(SamlRpCertificateKeySize.from(4096).get()).isEqualTo(SamlRpCertificateKeySize.SIZE_4096);
        assertThat(SamlRpCertificateKeySize.from((Integer) null).getLeft()).isEqualTo(RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_SIZE);
        assertThat(SamlRpCertificateKeySize.from(3072).getLeft()).isEqualTo(RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_SIZE);
    }

    @Test
    void mapsSupportedLifetimesAndRejectsOthers() {
        // Lifetimes are whole years: 3 maps to THREE_YEARS, while 4 and null both give the time
        // window error.
        assertThat(SamlRpCertificateTimeWindowValidity.from(3).get()).isEqualTo(SamlRpCertificateTimeWindowValidity.THREE_YEARS);
        assertThat(SamlRpCertificateTimeWindowValidity.from((Integer) null).getLeft()).isEqualTo(RELYING_PARTY_CERTIFICATE_TIME_WINDOW_INVALID);
        assertThat(SamlRpCertificateTimeWindowValidity.from(4).getLeft()).isEqualTo(RELYING_PARTY_CERTIFICATE_TIME_WINDOW_INVALID);
    }
}
