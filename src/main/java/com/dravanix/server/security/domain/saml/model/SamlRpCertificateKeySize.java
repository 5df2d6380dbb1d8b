/*
 * Closed set of supported relying party RSA key sizes. It sizes new key pairs and also validates a
 * size given as a number or read from an existing certificate. Anything outside the set yields a
 * SamlValidationErrorCode.
 */
package com.dravanix.server.security.domain.saml.model;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;

import io.vavr.control.Either;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import lombok.Getter;

/**
 * Enum combining the validation rules needed for key size.
 * This enum until new constants are added should support certificate checker, materialize new certificates
 * and serve as validation mechanism.
 */
public enum SamlRpCertificateKeySize {
    SIZE_2048(2048), SIZE_4096(4096);

    @Getter
    private final int keySize;

    SamlRpCertificateKeySize(int keySize) {
        this.keySize = keySize;
    }

    /**
     * Unboxes keySize to compare it with each constant; null and unlisted values such as 3072 give
     * the unsupported key size code.
     */
    public static Either<SamlValidationErrorCode, SamlRpCertificateKeySize> from(Integer keySize) {
        if (keySize == null) {
            return fail(SamlValidationErrorCode.RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_SIZE);
        }

        for (SamlRpCertificateKeySize keySizeConstant : values()) {
            if (keySizeConstant.getKeySize() == keySize)
                return success(keySizeConstant);
        }
        return fail(SamlValidationErrorCode.RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_SIZE);
    }

    /**
     * The size is the RSA modulus bit length, so a 4096-bit RSA certificate maps to SIZE_4096;
     * non-RSA public keys give the unsupported key type code instead.
     */
    public static Either<SamlValidationErrorCode, SamlRpCertificateKeySize> from(X509Certificate rpCertificate) {
        if (rpCertificate.getPublicKey() instanceof RSAPublicKey rpPublicKey) {
            return from(rpPublicKey.getModulus().bitLength());
        }
        return fail(SamlValidationErrorCode.RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_TYPE);
    }

    /**
     * Prints the bare number, for example "2048".
     */
    @Override
    public String toString() {
        return String.valueOf(this.keySize);
    }
}
