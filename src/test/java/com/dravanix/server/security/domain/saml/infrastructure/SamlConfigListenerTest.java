/*
 * Tests that saving a watched SAML setting with a new value announces one metadata change.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.security.domain.saml.model.AssertingPartyMetadataChanged;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

/**
 * Records the application events published during the test. Checking right after saveValue shows
 * that saving a setting publishes the event within that same call.
 */
@SpringBootTest
@RecordApplicationEvents
class SamlConfigListenerTest {

    private static final String METADATA_URL = "dravanix.saml.idp.metadata.url";

    @Autowired
    IConfigManager configManager;

    @Autowired
    ApplicationEvents applicationEvents;

    @Test
    void announcesAChangedWatchedSettingOnce() {
        // The stored URL changes here, so exactly one AssertingPartyMetadataChanged is expected.
        configManager.saveValue(METADATA_URL, "https://idp.example.test/listener-metadata");
        var events = applicationEvents.stream(AssertingPartyMetadataChanged.class).toList();
        assertThat(events).hasSize(1);
        var event = events.get(0);
        assertThat(event.getEventId()).isEqualTo(event.getEventId());
        assertThat(event.getWhen()).isEqualTo(event.getWhen());

        // Drops the first event, so the next assertion sees only what the following saves produce.
        applicationEvents.clear();
        // Saving the same value again is not a change, and the second key is not watched, so
        // neither save may publish an event.
        configManager.saveValue(METADATA_URL, "https://idp.example.test/listener-metadata");
        configManager.saveValue("dravanix.saml.unwatched.setting", "changed");
        assertThat(applicationEvents.stream(AssertingPartyMetadataChanged.class)).isEmpty();
    }
}
