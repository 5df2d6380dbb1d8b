/*
 * Gives the SAML model what it needs from the settings: the domain for the relying party
 * certificate, and the asserting party's metadata as a namespace-aware Document. While manual
 * upload is enabled the metadata comes from the uploaded file, held as Base64 text; otherwise it
 * is read from the metadata URL, which must be https. Each failure gives its SamlDomainErrorCode.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_BYTE_ARRAY_IS_EMPTY;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_BE_CREATED;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_BYTE_ARRAY;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_URI;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_MANUAL_UPLOAD_IS_MISSING;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_URL_IS_MISSING;
import static com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode.ASSERTING_PARTY_METADATA_URL_IS_NOT_HTTPS;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.startsWithIgnoreCase;

import com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode;

import io.vavr.control.Either;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Builds a new DocumentBuilder and reads the settings again on every call. A change to the upload
 * flag, the file or the URL therefore applies to the next call. Errors come back as the left side
 * of an Either instead of being thrown, and parse failures are also logged with their cause.
 */
@Log4j2
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class ConfigureSaml {

    ProvideSamlSettings provideSamlSettings;

    /**
     * Passes the domain setting through unchanged; a blank or missing value is not checked here.
     */
    public String getDomain() {
        return provideSamlSettings.getDomain();
    }

    /**
     * The builder is created first, so a factory failure is reported before any setting is read.
     * Only then does the manual upload flag pick exactly one source.
     */
    public Either<SamlDomainErrorCode, Document> getAssertingPartyXmlDocumentOrError() {
        DocumentBuilder documentBuilder;
        try {
            var documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // DeriveAssertingPartyCertificate finds the certificate by its namespace.
            documentBuilderFactory.setNamespaceAware(true);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            log.error("Could not create the document builder for the IdP metadata", e);
            return fail(ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_BE_CREATED);
        }
        // Example: with manual upload on and a URL also set, only the uploaded file is parsed and
        // the URL is never checked.
        return provideSamlSettings.isManualUploadEnabled()
                ? parseUploadedMetadata(documentBuilder)
                : parseMetadataUrl(documentBuilder);
    }

    /**
     * Checks in this order: blank setting, MIME Base64 decode, empty decoded result, XML parse.
     * Each step has its own error code, apart from decode and parse, which share one.
     */
    private Either<SamlDomainErrorCode, Document> parseUploadedMetadata(DocumentBuilder documentBuilder) {
        var uploadedMetadata = provideSamlSettings.getIdpMetadataFile();
        if (isBlank(uploadedMetadata)) {
            return fail(ASSERTING_PARTY_METADATA_MANUAL_UPLOAD_IS_MISSING);
        }
        try {
            // The MIME decoder skips line separators and any other characters outside the Base64
            // alphabet, so wrapped text decodes. The same skipping means a non-blank value made
            // only of such characters, for example "!!!", decodes to zero bytes, which is why the
            // length check follows.
            byte[] metadata = Base64.getMimeDecoder().decode(uploadedMetadata);
            if (metadata.length == 0) {
                return fail(ASSERTING_PARTY_METADATA_BYTE_ARRAY_IS_EMPTY);
            }
            return success(documentBuilder.parse(new ByteArrayInputStream(metadata)));
        } catch (IllegalArgumentException | SAXException | IOException e) {
            log.error("Could not parse the uploaded IdP metadata", e);
            return fail(ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_BYTE_ARRAY);
        }
    }

    private Either<SamlDomainErrorCode, Document> parseMetadataUrl(DocumentBuilder documentBuilder) {
        var metadataUrl = provideSamlSettings.getIdpMetadataUrl();
        // Checked before the scheme, so an unset URL gets its own code rather than the not-https
        // code.
        if (isBlank(metadataUrl)) {
            return fail(ASSERTING_PARTY_METADATA_URL_IS_MISSING);
        }
        if (!startsWithIgnoreCase(metadataUrl, "https://")) {
            return fail(ASSERTING_PARTY_METADATA_URL_IS_NOT_HTTPS);
        }
        try {
            // parse(String) treats the value as a URI and fetches it itself, so the network read
            // happens on the calling thread inside this call.
            return success(documentBuilder.parse(metadataUrl));
        } catch (SAXException | IOException e) {
            // Fetch errors and malformed XML both end here and share one error code; only the log
            // shows which URL failed.
            log.error("Could not parse the IdP metadata at {}", metadataUrl, e);
            return fail(ASSERTING_PARTY_METADATA_DOCUMENT_BUILDER_COULD_NOT_PARSE_URI);
        }
    }
}
