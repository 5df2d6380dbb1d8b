/*
 * Tests deriving the asserting party's certificate from the IdP metadata that ConfigureSaml reads
 * from the settings. No test reaches outside this machine.
 */
package com.dravanix.server.security.domain.saml.model;

import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_CERTIFICATE_COULD_NOT_BE_DERIVED;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_BYTE_ARRAY;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_MANUAL_UPLOAD_IS_MISSING;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_URL_IS_MISSING;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_URL_IS_NOT_HTTPS;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_XML_DOES_NOT_CONTAIN_X509_CERTIFICATE;
import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateKeySize.SIZE_2048;
import static com.dravanix.server.security.domain.saml.model.SamlRpCertificateTimeWindowValidity.ONE_YEAR;
import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.manager.IConfigManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Each test writes settings through IConfigManager and then calls resolveCertificate. The settings
 * are read again on every call, so each saveValue decides the outcome of the next assertion.
 */
@SpringBootTest
class DeriveAssertingPartyCertificateTest {

    private static final String MANUAL_UPLOAD_ENABLED = "dravanix.saml.upload.metadata.manual.enabled";
    private static final String METADATA_FILE = "dravanix.saml.idp.metadata.file";
    private static final String METADATA_URL = "dravanix.saml.idp.metadata.url";
    /**
     * Template with one %s for the Base64 certificate. The elements use the SAML metadata and XML
     * signature namespaces, which the namespace-aware parse relies on to find X509Certificate.
     */
    private static final String METADATA = """
            <md:EntityDescriptor xmlns:md="urn:oasis:names:tc:SAML:2.0:metadata" xmlns:ds="http://www.w3.org/2000/09/xmldsig#">
              <md:IDPSSODescriptor><md:KeyDescriptor><ds:KeyInfo><ds:X509Data>
                <ds:X509Certificate>%s</ds:X509Certificate>
              </ds:X509Data></ds:KeyInfo></md:KeyDescriptor></md:IDPSSODescriptor>
            </md:EntityDescriptor>""";

    @Autowired
    DeriveAssertingPartyCertificate deriveAssertingPartyCertificate;

    @Autowired
    GenerateRelyingPartyCredentials generateRelyingPartyCredentials;

    @Autowired
    IConfigManager configManager;

    @Test
    void derivesTheCertificateFromUploadedMetadata() throws Exception {
        // A freshly generated self-signed certificate acts as the IdP's certificate. Equality with
        // the derived certificate shows that the bytes survive the trip through the Base64
        // setting, the XML and back.
        var certificate = generateRelyingPartyCredentials.generateCredentials(SIZE_2048, ONE_YEAR).get()._2;
        configManager.saveValue(MANUAL_UPLOAD_ENABLED, true);
        // The certificate is MIME-encoded, so its text is wrapped into lines inside the element,
        // and deriving it must accept the line breaks.
        upload(METADATA.formatted(Base64.getMimeEncoder().encodeToString(certificate.getEncoded())));

        assertThat(deriveAssertingPartyCertificate.resolveCertificate().get()).isEqualTo(certificate);
    }

    @Test
    void reportsWhyNoCertificateCouldBeDerived() {
        configManager.saveValue(MANUAL_UPLOAD_ENABLED, true);
        // Well-formed metadata without an X509Certificate element parses, but yields the
        // missing-certificate code.
        upload("<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\"/>");
        assertThat(deriveAssertingPartyCertificate.resolveCertificate().getLeft()).isEqualTo(ASSERTING_PARTY_METADATA_XML_DOES_NOT_CONTAIN_X509_CERTIFICATE);
        // The setting is still valid Base64, so this fails at the XML parse, not at decoding.
        upload("not xml");
        assertThat(deriveAssertingPartyCertificate.resolveCertificate().getLeft()).isEqualTo(ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_BYTE_ARRAY);
        // The element holds Base64 text that is not a DER certificate, so parsing succeeds and
        // only the certificate step fails.
        upload(METADATA.formatted("bm90IGEgY2VydGlmaWNhdGU="));
        assertThat(deriveAssertingPartyCertificate.resolveCertificate().getLeft()).isEqualTo(ASSERTING_PARTY_CERTIFICATE_COULD_NOT_BE_DERIVED);
        // An empty file setting with upload on gives the missing-upload code before any decoding
        // is tried.
        configManager.saveValue(METADATA_FILE, "");
        assertThat(deriveAssertingPartyCertificate.resolveCertificate().getLeft()).isEqualTo(ASSERTING_PARTY_METADATA_MANUAL_UPLOAD_IS_MISSING);

        // Switching manual upload off moves to the URL path. The http scheme is rejected before
        // any fetch, so no request leaves the machine.
        configManager.saveValue(MANUAL_UPLOAD_ENABLED, false);
        configManager.saveValue(METADATA_URL, "http://idp.example.test/metadata");
        assertThat(deriveAssertingPartyCertificate.resolveCertificate().getLeft()).isEqualTo(ASSERTING_PARTY_METADATA_URL_IS_NOT_HTTPS);
        // A blank URL is caught before the scheme check, so it gets the missing-URL code rather
        // than the not-https one.
        configManager.saveValue(METADATA_URL, "");
        assertThat(deriveAssertingPartyCertificate.resolveCertificate().getLeft()).isEqualTo(ASSERTING_PARTY_METADATA_URL_IS_MISSING);
    }

    /**
     * Stores the text as standard Base64 of its UTF-8 bytes, the form that ConfigureSaml decodes
     * from the file setting.
     */
    private void upload(String metadata) {
        configManager.saveValue(METADATA_FILE, Base64.getEncoder().encodeToString(metadata.getBytes(StandardCharsets.UTF_8)));
    }
}
