/*
 * When Spring publishes ApplicationReadyEvent, reads two release flags and writes the matching
 * visibility and enablement settings for SAML configuration properties. The keystore password
 * setting is marked visible only while self-service is off. The IdP metadata URL setting is marked
 * visible only while manual-upload-only is off.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resolver.ReleaseFlagResolver;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@Log4j2
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SamlConfigurationPropertiesVisibilityInitializer {

    ReleaseFlagResolver releaseFlagResolver;
    IConfigManager configManager;

    @EventListener
    public void initializeVisibility(ApplicationReadyEvent event) {
        boolean isSamlSelfServiceActive = releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.webui.secuauth.saml.selfService");
        log.info("SAML Self-Service is {}", isSamlSelfServiceActive ? "enabled" : "disabled");
        configManager.saveValue("dravanix.saml.keystore.password.visible", !isSamlSelfServiceActive);

        boolean isManualUploadOnlyEnabled = releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.webui.secuauth.saml.manualIdpMetadataUploadOnly");
        log.info("SAML IdP Metadata Upload Only is {}", isManualUploadOnlyEnabled ? "enabled" : "disabled");

        boolean isIdpMetadataUrlVisible = (!isManualUploadOnlyEnabled);

        // Manual-upload-only forces manual metadata upload on. When that flag is off, the stored
        // setting is left as it was rather than reset to false.
        if (isManualUploadOnlyEnabled) {
            configManager.saveValue("dravanix.saml.upload.metadata.manual.enabled", true);
        }
        configManager.saveValue("dravanix.saml.idp.metadata.url.visible", isIdpMetadataUrlVisible);
    }
}
