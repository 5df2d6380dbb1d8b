/*
 * Reasons that an authentication failure can carry to tell its cases apart.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

public enum AuthFailedType {
    OUTLOOK_BLOCKED,
    IP_BLOCKED,
    TFA_LOGIN_ACTIVE,
    CLIENT_SUPERADMIN_BLOCKED
}
