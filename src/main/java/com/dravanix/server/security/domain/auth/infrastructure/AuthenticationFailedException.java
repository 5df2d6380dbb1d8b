/*
 * Spring Security authentication exception that can carry an AuthFailedType, so handlers can react
 * to the specific failure reason. The two- and three-argument constructors first delegate to the
 * message-only or message-and-cause constructors and then set the type.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

import lombok.Getter;

import org.springframework.security.core.AuthenticationException;

public class AuthenticationFailedException extends AuthenticationException {

    private static final long serialVersionUID = -1512152247143907667L;
    /**
     * Stays null when the one-argument or message-and-cause constructor is used, so readers must
     * handle a missing type.
     */
    @Getter
    private AuthFailedType failedType;

    public AuthenticationFailedException(String msg) {
        super(msg);
    }

    public AuthenticationFailedException(String msg, AuthFailedType failedType) {
        this(msg);
        this.failedType = failedType;
    }

    public AuthenticationFailedException(String msg, Throwable t) {
        super(msg, t);
    }

    public AuthenticationFailedException(String msg, Throwable t, AuthFailedType failedType) {
        this(msg, t);
        this.failedType = failedType;
    }

}
