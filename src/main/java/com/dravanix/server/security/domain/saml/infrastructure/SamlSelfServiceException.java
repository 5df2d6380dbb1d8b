/*
 * Unchecked exception for SAML self-service failures, carrying a message and optionally the
 * underlying cause.
 */
package com.dravanix.server.security.domain.saml.infrastructure;

public final class SamlSelfServiceException extends RuntimeException {

	public SamlSelfServiceException(String message) {
		super(message);
	}

	public SamlSelfServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
