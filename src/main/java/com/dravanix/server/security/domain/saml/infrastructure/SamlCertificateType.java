/*
 * The two certificates that the SAML keystore holds. Each constant carries the words that messages
 * use for it and the keystore alias that its entry is stored under.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SamlCertificateType {
    RELYING_PARTY("Relying Party", "relying-party"),
    ASSERTING_PARTY("Asserting Party", "asserting-party");

    final String name;

    final String alias;

}
