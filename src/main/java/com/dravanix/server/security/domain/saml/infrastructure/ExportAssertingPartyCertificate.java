/*
 * Holds the SAML credential administration, through which the asserting party certificate is
 * exported.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.server.security.domain.saml.application.SamlCredentialAdministration;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class ExportAssertingPartyCertificate {

    SamlCredentialAdministration samlCredentialAdministration;
}
