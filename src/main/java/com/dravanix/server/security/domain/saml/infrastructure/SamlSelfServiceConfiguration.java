/*
 * Wires the SAML self-service components as Spring beans, each built through its constructor.
 * Because proxyBeanMethods is false, bean methods are not intercepted, so dependencies reach each
 * method only as parameters and no method calls another. The graph runs from the configuration
 * file service through the keystore service and credential resolver up to
 * SamlCredentialAdministration and ExportAssertingPartyCertificate.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.config.infrastructure.ConfigurationFileService;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.server.security.domain.auth.infrastructure.CertificateService;
import com.dravanix.server.security.domain.saml.application.SamlConfigurationFileService;
import com.dravanix.server.security.domain.saml.application.SamlCredentialAdministration;
import com.dravanix.server.security.domain.saml.model.DeriveAssertingPartyCertificate;
import com.dravanix.server.security.domain.saml.model.GenerateRelyingPartyCredentials;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class SamlSelfServiceConfiguration {

    /**
     * Wraps the shared ConfigurationFileService; SamlKeyStoreService reads and writes keystore
     * bytes through this bean.
     */
    @Bean
    public SamlConfigurationFileService samlConfigurationFileService(ConfigurationFileService configurationFileService) {
        return new SamlConfigurationFileService(configurationFileService);
    }

    /**
     * The bean is named samlKeyStoreResolver, after the method, although its type is
     * SamlKeyStoreService, so lookups by name must use the method name.
     */
    @Bean
    public SamlKeyStoreService samlKeyStoreResolver(ProvideSamlSettings provideSamlSettings,
                                                    SamlConfigurationFileService samlConfigurationFileService) {
        return new SamlKeyStoreService(provideSamlSettings, samlConfigurationFileService);
    }

    /**
     * Both samlCredentialsResolver and samlCredentialAdministration receive this single
     * CertificateService instance.
     */
    @Bean
    public CertificateService certificateService() {
        return new CertificateService();
    }

    @Bean
    public SamlCredentialsResolver samlCredentialsResolver(ProvideSamlSettings provideSamlSettings,
                                                           CertificateService certificateService) {
        return new SamlCredentialsResolver(provideSamlSettings, certificateService);
    }

    /**
     * ConfigureSaml is shared by GenerateRelyingPartyCredentials and
     * DeriveAssertingPartyCertificate.
     */
    @Bean
    public ConfigureSaml configureSaml(ProvideSamlSettings provideSamlSettings) {
        return new ConfigureSaml(provideSamlSettings);
    }

    @Bean
    public GenerateRelyingPartyCredentials generateRelyingPartyCredentials(ConfigureSaml configureSaml) {
        return new GenerateRelyingPartyCredentials(configureSaml);
    }

    @Bean
    public DeriveAssertingPartyCertificate deriveAssertingPartyCertificate(ConfigureSaml configureSaml) {
        return new DeriveAssertingPartyCertificate(configureSaml);
    }

    /**
     * Combines credential generation, certificate derivation, keystore access and settings, and is
     * the only dependency of ExportAssertingPartyCertificate.
     */
    @Bean
    public SamlCredentialAdministration samlCredentialAdministration(GenerateRelyingPartyCredentials generateRelyingPartyCredentials,
                                                                     DeriveAssertingPartyCertificate deriveAssertingPartyCertificate,
                                                                     SamlKeyStoreService samlKeyStoreService,
                                                                     CertificateService certificateService,
                                                                     ProvideSamlSettings provideSamlSettings) {
        return new SamlCredentialAdministration(generateRelyingPartyCredentials,
                                                deriveAssertingPartyCertificate,
                samlKeyStoreService,
                certificateService,
                provideSamlSettings);
    }

    /**
     * Only the event publisher is injected; the watched property names are fixed inside
     * SamlConfigListener.
     */
    @Bean
    public SamlConfigListener samlConfigListener(DomainEventPublisher domainEventPublisher){
        return new SamlConfigListener(domainEventPublisher);
    }

    @Bean
    public ExportAssertingPartyCertificate exportAssertingPartyCertificate(SamlCredentialAdministration samlCredentialAdministration) {
        return new ExportAssertingPartyCertificate(samlCredentialAdministration);
    }
}
