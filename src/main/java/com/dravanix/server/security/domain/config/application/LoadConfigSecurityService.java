/*
 * Spring service giving the security domain access to configuration text. It passes each key
 * straight to the injected FindConfigTextInterface and returns its value unchanged, without
 * caching.
 */
package com.dravanix.server.security.domain.config.application;

import com.dravanix.config.infrastructure.FindConfigTextInterface;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor
public class LoadConfigSecurityService {

    private final FindConfigTextInterface findConfigTextInterface;

    public String loadValueString(final String key) {
        return findConfigTextInterface.findValueStringOrEmpty(key);
    }

}
