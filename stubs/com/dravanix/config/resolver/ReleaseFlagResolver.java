/*
 * Stand-in for the server's config module: a release flag is on where its setting reads true.
 */
package com.dravanix.config.resolver;

import com.dravanix.config.infrastructure.FindConfigTextInterface;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ReleaseFlagResolver {

    private final FindConfigTextInterface findConfigTextInterface;

    public boolean isReleaseFlagEnabled(String releaseFlag) {
        return Boolean.parseBoolean(findConfigTextInterface.findValueStringOrEmpty(releaseFlag));
    }
}
