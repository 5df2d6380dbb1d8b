/*
 * Stand-in for the server's commons module: an event that a domain publishes.
 */
package com.dravanix.domain.commons.model;

import java.util.UUID;

public interface DomainEvent {

    UUID getEventId();

    UUID getAggregateId();

    UniformPreciseTime getWhen();
}
