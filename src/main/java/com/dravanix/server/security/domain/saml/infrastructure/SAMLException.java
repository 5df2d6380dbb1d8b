/*
 * Unchecked exception for SAML self-service failures, carrying a message and optionally the
 * underlying cause.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

public final class SAMLException extends RuntimeException {

	public SAMLException(String message) {
		super(message);
	}

	public SAMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
