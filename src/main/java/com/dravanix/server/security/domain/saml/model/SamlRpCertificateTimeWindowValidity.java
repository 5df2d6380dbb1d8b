/*
 * Closed set of relying party certificate lifetimes in whole years. It sets the validity window of
 * new certificates and checks a lifetime given as a number or measured from an existing
 * certificate.
 */
package com.dravanix.server.security.domain.saml.model;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;

import io.vavr.control.Either;

import java.security.cert.X509Certificate;
import java.time.Instant;

import lombok.Getter;

/**
 * Enum combining the validation rules needed for keyPair validity.
 * This enum until new constants are added should support certificate checker, materialize new certificates
 * and serve as validation mechanism.
 */
public enum SamlRpCertificateTimeWindowValidity {
    ONE_YEAR(1), TWO_YEARS(2), THREE_YEARS(3);

    /**
     * A year counted as 365 days, which is 31,536,000 seconds; leap days are ignored.
     */
    private static final int ONE_YEAR_IN_SEC = 3600 * 24 * 365;

    @Getter
    private final int validityInYears;

    SamlRpCertificateTimeWindowValidity(int validityInYears) {
        this.validityInYears = validityInYears;
    }

    /**
     * For THREE_YEARS this is 94,608,000 seconds.
     */
    public int getValidityInSeconds() {
        return ONE_YEAR_IN_SEC * validityInYears;
    }

    public static Either<SamlValidationErrorCode, SamlRpCertificateTimeWindowValidity> from(Integer validityInYears) {
        // Null and any value other than 1, 2 or 3 give the time window invalid code.
        if (validityInYears == null) {
            return fail(SamlValidationErrorCode.RELYING_PARTY_CERTIFICATE_TIME_WINDOW_INVALID);
        }
        for (SamlRpCertificateTimeWindowValidity timeWindowConstant : values()) {
            if (timeWindowConstant.getValidityInYears() == validityInYears)
                return success(timeWindowConstant);
        }
        return fail(SamlValidationErrorCode.RELYING_PARTY_CERTIFICATE_TIME_WINDOW_INVALID);
    }

    public static Either<SamlValidationErrorCode, SamlRpCertificateTimeWindowValidity> from(X509Certificate certificate) {
        Instant notBefore = certificate
                .getNotBefore()
                .toInstant();
        long notAfter = certificate
                .getNotAfter()
                .toInstant()
                .getEpochSecond();
        // Integer division truncates, so a window of 729 days gives 1 and maps to ONE_YEAR, while
        // anything under 365 days gives 0 and fails. A certificate built by
        // GenerateRelyingPartyCredentials spans an exact multiple of a year and reads back
        // unchanged.
        long difference = (notAfter - notBefore.getEpochSecond()) / ONE_YEAR_IN_SEC;
        return from((int) difference);
    }

    @Override
    public String toString() {
        return String.valueOf(this.validityInYears);
    }
}
