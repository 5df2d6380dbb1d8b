/*
 * Domain event whose accessors compute values on each call rather than storing them: every
 * getEventId and getAggregateId call returns a new random UUID, and getWhen returns the current
 * time of that call.
 */
package com.dravanix.server.security.domain.saml.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class AssertingPartyMetadataChanged implements DomainEvent {

    @Override
    public UUID getEventId() {
        return UUID.randomUUID();
    }

    @Override
    public UUID getAggregateId() {
        return UUID.randomUUID();
    }

    @Override
    public UniformPreciseTime getWhen() {
        return UniformPreciseTime.now();
    }
}
