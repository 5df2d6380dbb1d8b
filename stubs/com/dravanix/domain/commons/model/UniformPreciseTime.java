/*
 * Stand-in for the server's commons module: a point in time, in UTC.
 */
package com.dravanix.domain.commons.model;

import java.time.Instant;

public record UniformPreciseTime(Instant instant) {

    public static UniformPreciseTime now() {
        return new UniformPreciseTime(Instant.now());
    }
}
