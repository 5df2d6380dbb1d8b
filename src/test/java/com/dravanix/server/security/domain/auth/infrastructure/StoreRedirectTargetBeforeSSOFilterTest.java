/*
 * Tests the SSO redirect target filter as the running application registers it.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

import static com.dravanix.server.security.domain.auth.infrastructure.StoreRedirectTargetBeforeSSOFilter.DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Uses the full application context with MockMvc, so the request passes through the filter bean
 * that SecurityApplication registers, in its real place in the chain.
 */
@SpringBootTest
@AutoConfigureMockMvc
class StoreRedirectTargetBeforeSSOFilterTest {

    @Autowired
    MockMvc mockMvc;

    /**
     * No handler serves these paths, so a 404 shows that the request went on down the chain.
     */
    @Test
    void keepsTheRedirectTargetFromSsoPathsAndDropsItForAnOverLongValue() throws Exception {
        // A continue URL on another host keeps only its path, query and fragment.
        // getSession(false) returns the session that the filter created while storing the target.
        var session = (MockHttpSession) mockMvc.perform(get("/sso/login").param("continue", "https://other.example/app/page?x=1#top"))
                .andExpect(status().isNotFound())
                .andReturn().getRequest().getSession(false);
        assertThat(session.getAttribute(DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE)).isEqualTo("/app/page?x=1#top");

        // Kept on this host and still encoded
        mockMvc.perform(get("/sso/login").session(session).param("continue", "https://other.example//evil.example/%2Fx?q=rock%26roll"))
                .andExpect(status().isNotFound());
        // The doubled slash after the host is reduced to one, so the stored target cannot be read
        // as the protocol-relative host //evil.example.
        assertThat(session.getAttribute(DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE)).isEqualTo("/evil.example/%2Fx?q=rock%26roll");

        // Not a valid URI
        mockMvc.perform(get("/sso/login").param("continue", "100%")).andExpect(status().isNotFound());

        // A continue parameter on a path outside /sso creates no session, so only SSO paths store
        // a target.
        var elsewhere = mockMvc.perform(get("/app").param("continue", "https://other.example/app"))
                .andExpect(status().isNotFound())
                .andReturn().getRequest().getSession(false);
        // A null session shows that nothing was stored and no session was started for this
        // request.
        assertThat(elsewhere).isNull();

        // 1,500 three-byte characters: under 4,096 characters, over 4,096 bytes.
        mockMvc.perform(get("/app").session(session).param("continue", "€".repeat(1500)))
                .andExpect(status().isNotFound());
        // The session still held the target from the second request. Sending an over-long value,
        // even on a non-SSO path, removes that stale target instead of leaving it in place.
        assertThat(session.getAttribute(DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE)).isNull();
    }
}
