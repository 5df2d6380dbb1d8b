/*
 * Creates the relying party's RSA key pair and a matching self-signed X.509 certificate.
 * generateCredentials first generates the key pair at the requested size, then builds a
 * certificate for it whose validity starts now and lasts the requested number of years, returning
 * both as a tuple. Either failure stops the chain and returns its SamlDomainErrorCode. The
 * certificate's common name comes from the domain that ConfigureSaml supplies.
 */
package com.dravanix.server.security.domain.saml.model;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.Result.success;

import com.dravanix.server.security.domain.saml.infrastructure.ConfigureSaml;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Date;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

@RequiredArgsConstructor
public class GenerateRelyingPartyCredentials {
    private static final Logger log = LogManager.getLogger(GenerateRelyingPartyCredentials.class);

    /**
     * The Bouncy Castle provider name; it has to be registered with the JCA before these methods
     * run, otherwise key generation fails with the keypair error code.
     */
    private static final String BC_PROVIDER = "BC";
    private static final String ALGORITHM = "RSA";
    private static final String CONTENT_SIGNER_SHA256WITHRSA = "SHA256withRSA";

    private final ConfigureSaml configureSaml;

    public Either<SamlDomainErrorCode, Tuple2<KeyPair, X509Certificate>> generateCredentials(
        SamlRpCertificateKeySize keySize,
        SamlRpCertificateTimeWindowValidity timeWindowValidity
    ) {
        // A failed Either is rewrapped through fail so that its error code takes on this method's
        // wider success type.
        var keyPairGenerated = generateKeyPair(keySize);
        if (hasFailed(keyPairGenerated)) {
            return fail(getFailure(keyPairGenerated));
        }
        return deriveRelyingPartyCredentials(getSuccess(keyPairGenerated), timeWindowValidity);
    }

    private Either<SamlDomainErrorCode, Tuple2<KeyPair, X509Certificate>> deriveRelyingPartyCredentials(
        KeyPair relyingPartyKeyPair,
        SamlRpCertificateTimeWindowValidity timeWindow
    ) {
        var certificate = generateCertificate(relyingPartyKeyPair, timeWindow);
        if (hasFailed(certificate)) {
            return fail(getFailure(certificate));
        }
        return success(Tuple.of(relyingPartyKeyPair, getSuccess(certificate)));
    }

    /**
     * Package-private; generates RSA keys of 2048 or 4096 bits, depending on the enum constant.
     * Only a missing provider or algorithm is mapped to an error code.
     */
    Either<SamlDomainErrorCode, KeyPair> generateKeyPair(SamlRpCertificateKeySize keySize) {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM, BC_PROVIDER);
            keyPairGenerator.initialize(keySize.getKeySize());
            return success(keyPairGenerator.generateKeyPair());
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            return fail(SamlDomainErrorCode.RELYING_PARTY_KEYPAIR_COULD_NOT_BE_GENERATED);
        }
    }

    Either<SamlDomainErrorCode, X509Certificate> generateCertificate(
        KeyPair keyPair,
        SamlRpCertificateTimeWindowValidity timeWindowValidity
    ) {
        try {
            // The same name serves as both subject and issuer, which makes the certificate
            // self-signed.
            X500Name issuerDN = new X500Name("CN=" + configureSaml.getDomain());
            // The CSR is signed with the private key but is used only to read back the subject and
            // the public key info for the certificate builder.
            PKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(issuerDN, keyPair.getPublic());
            // This signer is reused at certBuilder.build, so the certificate is signed with its
            // own private key using SHA-256 with RSA.
            ContentSigner contentSigner = new JcaContentSignerBuilder(CONTENT_SIGNER_SHA256WITHRSA).build(keyPair.getPrivate());
            PKCS10CertificationRequest csr = p10Builder.build(contentSigner);
            X500Name issuedTo = csr.getSubject();
            // The serial number is the current epoch second and also serves as the start of the
            // validity window. For a serial of 1,700,000,000 and TWO_YEARS, notAfter is
            // 1,700,000,000 + 63,072,000 = 1,763,072,000 seconds, which
            // SamlRpCertificateTimeWindowValidity.from(X509Certificate) reads back as 2 years.
            BigInteger serialNumber = BigInteger.valueOf(Instant.now().getEpochSecond());
            long windowStartTime = serialNumber.longValue();
            Date notBefore = Date.from(Instant.ofEpochSecond(windowStartTime));
            long windowFinishTime = (serialNumber.longValue() + timeWindowValidity.getValidityInSeconds());
            Date notAfter = Date.from(Instant.ofEpochSecond(windowFinishTime));
            X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(
                issuedTo, serialNumber, notBefore, notAfter, issuedTo, csr.getSubjectPublicKeyInfo()
            );

            X509CertificateHolder certHolder = certBuilder.build(contentSigner);
            // Converts the Bouncy Castle holder to a JCA certificate through the BC provider; only
            // CertificateException and OperatorCreationException are mapped to the certificate
            // error code.
            return success(new JcaX509CertificateConverter().setProvider(BC_PROVIDER).getCertificate(certHolder));
        } catch (CertificateException | OperatorCreationException e) {
            return fail(SamlDomainErrorCode.RELYING_PARTY_CERTIFICATE_COULD_NOT_BE_GENERATED);
        }
    }
}
