/*
 * Extracts the asserting party's certificate from its SAML metadata. resolveCertificate gets the
 * metadata Document from ConfigureSaml, getCertificateContent finds the first ds:X509Certificate
 * element with XPath and returns its text, and getCertificate decodes that Base64 text into an
 * X509Certificate. Each step returns an Either, so the first failure's SamlDomainErrorCode is
 * returned unchanged and the later steps are skipped.
 */
package com.dravanix.server.security.domain.saml.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.security.domain.saml.infrastructure.ConfigureSaml;

import io.vavr.control.Either;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@RequiredArgsConstructor
public class DeriveAssertingPartyCertificate {

    private static final Logger log = LogManager.getLogger(DeriveAssertingPartyCertificate.class);
    private static final String XML_DSIG_NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";
    private static final String DS_X_509_CERTIFICATE = "//ds:X509Certificate";
    private static final String CERTIFICATE_TYPE_X_509 = "X.509";

    private final ConfigureSaml configureSaml;

    /**
     * Left values pass through flatMap untouched, so a document loading error from ConfigureSaml
     * is returned as is.
     */
    public Either<SamlDomainErrorCode, X509Certificate> resolveCertificate() {
        return configureSaml.getAssertingPartyXmlDocumentOrError()
            .flatMap(DeriveAssertingPartyCertificate::getCertificateContent)
            .flatMap(this::getCertificate);
    }

    private static Either<SamlDomainErrorCode, String> getCertificateContent(Document xmlDocument) {
        try {
            XPath xPath = XPathFactory.newInstance().newXPath();

            // Binds the ds prefix used in the expression to the XML digital signature namespace;
            // the element only matches if the Document was parsed with namespace awareness,
            // otherwise the result is null and the missing certificate error follows.
            xPath.setNamespaceContext(new NamespaceContext() {

                @Override
                public String getNamespaceURI(String prefix) {
                    if (prefix == null) {
                        throw new IllegalArgumentException("Prefix could not be null!");
                    } else if ("ds".equals(prefix)) {
                        return XML_DSIG_NAMESPACE_URI;
                    } else return "xml".equals(prefix) ? "http://www.w3.org/XML/1998/namespace" : "";
                }

                @Override
                public String getPrefix(String namespaceURI) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Iterator<String> getPrefixes(String namespaceURI) {
                    throw new UnsupportedOperationException();
                }
            });

            XPathExpression expr = xPath.compile(DS_X_509_CERTIFICATE);
            // The descendant search covers the whole document and NODE returns the first match in
            // document order, so when the metadata lists several certificates only the first one
            // is used.
            Node node = (Node) expr.evaluate(xmlDocument, XPathConstants.NODE);

            if (node != null) {
                String content = node.getTextContent();
                log.info("<X509Certificate> content: {}", content);
                return Result.success(content);
            }

            log.error("<X509Certificate> node not found in the XML.");
            return Result.fail(SamlDomainErrorCode.ASSERTING_PARTY_METADATA_XML_DOES_NOT_CONTAIN_X509_CERTIFICATE);

        } catch (Exception e) {
            // Any exception, including XPath compile or evaluation errors, maps to the
            // could-not-be-parsed code.
            log.error("Error while parsing XML", e);
            return Result.fail(SamlDomainErrorCode.ASSERTING_PARTY_METADATA_XML_COULD_NOT_BE_PARSED);
        }
    }

    private Either<SamlDomainErrorCode, X509Certificate> getCertificate(String apCertificateString) {
        try {
            // The MIME decoder skips characters outside the Base64 alphabet, so line breaks and
            // indentation inside the element text do not cause a failure.
            byte[] decoded = Base64.getMimeDecoder().decode(apCertificateString);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(decoded);
            return Result.success((X509Certificate) CertificateFactory.getInstance(CERTIFICATE_TYPE_X_509).generateCertificate(inputStream));

        } catch (Exception e) {
            log.error("Could not derive asserting party certificate!", e);
            return Result.fail(SamlDomainErrorCode.ASSERTING_PARTY_CERTIFICATE_COULD_NOT_BE_DERIVED);
        }
    }

}
