/*
 * Domain event announcing that the asserting party metadata settings changed. Its id, aggregate id
 * and time are given once, when the event is created, and every read returns the same values.
 */
package com.dravanix.server.security.domain.saml.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class AssertingPartyMetadataChanged implements DomainEvent {

    private final UUID eventId = UUID.randomUUID();
    private final UUID aggregateId = UUID.randomUUID();
    private final UniformPreciseTime when = UniformPreciseTime.now();

    @Override
    public UUID getEventId() {
        return eventId;
    }

    @Override
    public UUID getAggregateId() {
        return aggregateId;
    }

    @Override
    public UniformPreciseTime getWhen() {
        return when;
    }
}
