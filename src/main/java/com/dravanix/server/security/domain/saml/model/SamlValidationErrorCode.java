/*
 * Error codes for rejected relying party certificate settings, returned by the from methods of the
 * key size and time window enums when a size, key type or lifetime is unsupported.
 */
package com.dravanix.server.security.domain.saml.model;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SamlValidationErrorCode implements ErrorCode {
    RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_SIZE("relying.party.certificate.unsupported.key.size"),
    RELYING_PARTY_CERTIFICATE_UNSUPPORTED_KEY_TYPE("relying.party.certificate.unsupported.key.type"),
    RELYING_PARTY_CERTIFICATE_TIME_WINDOW_INVALID("relying.party.certificate.time.window.invalid");

    final String errorCode;
}
