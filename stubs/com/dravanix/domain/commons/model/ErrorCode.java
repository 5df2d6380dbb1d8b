/*
 * Stand-in for the server's commons module: an error code carrying its message key.
 */
package com.dravanix.domain.commons.model;

public interface ErrorCode {

    String getErrorCode();
}
