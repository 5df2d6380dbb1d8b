/*
 * Error codes that CertificateService returns as the failure side of its Either results, and also
 * passes straight to the logger as the message object. The reading codes cover access failures.
 * The certificate codes cover a missing alias versus a non-X509 entry. The private-key codes cover
 * a missing key versus a key that is not RSA. Callers can therefore tell an absent entry apart
 * from one of the wrong type.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

/**
 * Enumeration representing various error codes for certificate handling in key store operations.
 * <p>
 * This enum is used to specify detailed error codes for problems encountered during
 * reading or manipulating certificates or private keys from a key store. Each error code
 * is separated into exactly one category allowing for enhanced specificity.
 */
public enum CertificateErrorCode {


    /////////////////////////////////////////////////////////////////////////
    ///////////////// KeyStore can't read from/write to /////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Indicates that the key store is not readable.
     */
    KEYSTORE_NOT_READABLE,

    /**
     * Indicates that the key store is not writable.
     */
    KEYSTORE_NOT_WRITABLE,

    /**
     * Indicates that the private key of the key store is not readable.
     */
    PRIVATE_KEY_NOT_READABLE,


    /////////////////////////////////////////////////////////////////////////
    //////////// Couldn't resolve X509 certificate from KeyStore ////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Indicates that the certificate type could not be found.
     */
    CERTIFICATE_TYPE_NOT_FOUND,

    /**
     * Indicates that the certificate type is invalid.
     */
    INVALID_CERTIFICATE_TYPE,

    /////////////////////////////////////////////////////////////////////////
    /////////// Couldn't resolve RSA private key from KeyStore //////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Indicates that the private key could not be found in the key store.
     */
    PRIVATE_KEY_NOT_FOUND,

    /**
     * Indicates that the private key is of an invalid type for the expected context.
     */
    INVALID_PRIVATE_KEY_TYPE,


    /**
     * The lone semicolon ends the constant list. The trailing comma before it is legal, so a new
     * constant can be added above without editing the previous line.
     */
    ;

}
