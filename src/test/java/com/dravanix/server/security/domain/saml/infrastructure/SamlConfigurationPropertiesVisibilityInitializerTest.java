/*
 * Tests that the SAML settings' visibility follows the release flags, which the test properties
 * switch on for the start-up.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.infrastructure.FindConfigTextInterface;
import com.dravanix.config.manager.IConfigManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * All steps share one context and one stored configuration, so each step sees the settings left by
 * the step before it.
 */
@SpringBootTest
class SamlConfigurationPropertiesVisibilityInitializerTest {

    private static final String MANUAL_UPLOAD_ENABLED = "dravanix.saml.upload.metadata.manual.enabled";
    private static final String METADATA_URL_VISIBLE = "dravanix.saml.idp.metadata.url.visible";

    @Autowired
    SamlConfigurationPropertiesVisibilityInitializer initializer;

    @Autowired
    IConfigManager configManager;

    @Autowired
    FindConfigTextInterface config;

    @Test
    void setsVisibilityFromReleaseFlags() {
        // The start-up with release flags on leaves both the keystore password setting and the
        // metadata URL setting hidden, stored as "false".
        assertThat(config.findValueStringOrEmpty("dravanix.saml.keystore.password.visible")).isEqualTo("false");
        assertThat(config.findValueStringOrEmpty(METADATA_URL_VISIBLE)).isEqualTo("false");

        // Manual upload is switched off, then the initializer is rerun directly with a null
        // argument. While the upload-only flag is on, the flag is forced back to true.
        configManager.saveValue(MANUAL_UPLOAD_ENABLED, false);
        initializer.initializeVisibility(null);
        assertThat(config.findValueStringOrEmpty(MANUAL_UPLOAD_ENABLED)).isEqualTo("true");

        // With the upload-only flag cleared, a false manual upload setting is kept, and the
        // metadata URL becomes visible because the URL is now the metadata source.
        configManager.saveValue("dravanix.releaseFlags.webui.secuauth.saml.manualIdpMetadataUploadOnly", false);
        configManager.saveValue(MANUAL_UPLOAD_ENABLED, false);
        initializer.initializeVisibility(null);
        assertThat(config.findValueStringOrEmpty(MANUAL_UPLOAD_ENABLED)).isEqualTo("false");
        assertThat(config.findValueStringOrEmpty(METADATA_URL_VISIBLE)).isEqualTo("true");
    }
}
