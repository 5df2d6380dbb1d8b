/*
 * Error codes for SAML domain operations. Each constant carries a dotted lowercase key that
 * mirrors the constant's name.
 */
package com.dravanix.server.security.domain.saml.model;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SamlDomainErrorCode implements ErrorCode {
    /**
     * Relying party codes, returned by GenerateRelyingPartyCredentials when key pair generation or
     * certificate building fails.
     */
    RELYING_PARTY_KEYPAIR_COULD_NOT_BE_GENERATED("relying.party.keypair.could.not.be.generated"),
    RELYING_PARTY_CERTIFICATE_COULD_NOT_BE_GENERATED("relying.party.certificate.could.not.be.generated"),

    /**
     * Asserting party codes; DeriveAssertingPartyCertificate produces the certificate-derivation,
     * XML-parse and missing-certificate codes among them.
     */
    ASSERTING_PARTY_CERTIFICATE_COULD_NOT_BE_DERIVED("asserting.party.certificate.could.not.be.derived"),
    ASSERTING_PARTY_METADATA_MANUAL_UPLOAD_IS_MISSING("asserting.party.metadata.manual.upload.is.missing"),
    ASSERTING_PARTY_METADATA_BYTE_ARRAY_IS_EMPTY("asserting.party.metadata.byte.array.is.empty"),
    ASSERTING_PARTY_METADATA_URL_IS_MISSING("asserting.party.metadata.url.is.missing"),
    ASSERTING_PARTY_METADATA_URL_IS_NOT_HTTPS("asserting.party.metadata.url.is.not.https"),
    ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_BE_CREATED("asserting.party.metadata.document.builder.could.not.be.created"),
    ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_BYTE_ARRAY("asserting.party.metadata.document.builder.could.not.parse.byte.array"),
    ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_URI("asserting.party.metadata.document.builder.could.not.parse.uri"),
    ASSERTING_PARTY_METADATA_XML_COULD_NOT_BE_PARSED("asserting.party.metadata.xml.could.not.be.parsed"),
    ASSERTING_PARTY_METADATA_XML_DOES_NOT_CONTAIN_X509_CERTIFICATE("asserting.party.metadata.xml.does.not.contain.x509.certificate");

    /**
     * The key string, exposed through the getErrorCode() getter that Lombok generates.
     */
    final String errorCode;

}
