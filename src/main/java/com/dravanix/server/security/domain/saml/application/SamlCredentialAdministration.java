/*
 * Holds the collaborators of the SAML credential administration: credential generation,
 * asserting party certificate derivation, keystore access, key-store entry handling and settings.
 */
package com.dravanix.server.security.domain.saml.application;

import com.dravanix.server.security.domain.auth.infrastructure.CertificateService;
import com.dravanix.server.security.domain.saml.infrastructure.ProvideSamlSettings;
import com.dravanix.server.security.domain.saml.infrastructure.SamlKeyStoreService;
import com.dravanix.server.security.domain.saml.model.DeriveAssertingPartyCertificate;
import com.dravanix.server.security.domain.saml.model.GenerateRelyingPartyCredentials;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Has no methods, only final injected collaborators. Lombok's all-args constructor takes them in
 * declaration order: generator, deriver, keystore service, certificate service, settings. Code
 * that builds this class directly must pass them in that order.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SamlCredentialAdministration {

    GenerateRelyingPartyCredentials generateRelyingPartyCredentials;
    DeriveAssertingPartyCertificate deriveAssertingPartyCertificate;
    SamlKeyStoreService samlKeyStoreService;
    CertificateService certificateService;
    ProvideSamlSettings provideSamlSettings;
}
