/*
 * Servlet filter that saves the "continue" request parameter in the HTTP session so a redirect
 * target survives the single sign-on round trip. Values within the size limit are stored stripped
 * to path, query and fragment, still percent-encoded, with leading slashes cut to one so the target
 * stays on this host. Oversized values and values that are no valid URI instead clear any
 * previously stored target. A new
 * session is created only on SSO entry paths; elsewhere the value is kept only if a session
 * already exists. The request always continues down the chain, whatever happened.
 */
package com.dravanix.server.security.domain.auth.infrastructure;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.RegExUtils;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class StoreRedirectTargetBeforeSSOFilter implements Filter {

    /**
     * Applies both to the character count and to the UTF-8 byte length of the parameter.
     */
    private static final int MAX_REDIRECT_TARGET_BYTES = 4096;

    /**
     * Package-private so other code in this package can read the stored target under the same key.
     */
    static final String DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE = "DRAVANIX_SSO_REDIRECT_TARGET";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String parameter = request.getParameter("continue");
        if (null != parameter) {
            // Check session and request
            HttpServletRequest httpRequest = (HttpServletRequest) request;

            HttpSession session = httpRequest.getSession(false);
            // The cheap character check runs first. For example, 2000 three-byte characters pass
            // it but encode to 6000 bytes and are rejected.
            if (parameter.length() <= MAX_REDIRECT_TARGET_BYTES && parameter.getBytes(StandardCharsets.UTF_8).length <= MAX_REDIRECT_TARGET_BYTES) {
                // Only SSO entry paths may create a new session
                String requestPath = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
                // The path is taken relative to the context path. For example, URI "/app/sso/x"
                // with context "/app" gives "/sso/x", which may open a session.
                if (null == session && (requestPath.startsWith("/saml2/authenticate/") || requestPath.startsWith("/sso/"))) {
                    session = httpRequest.getSession(true);
                }
                if (null != session) {
                    // Store parameter into session
                    session.setAttribute(DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE, stripHostPartFromUrl(parameter));
                }
            } else if (null != session) {
                // Removing the attribute prevents a stale target from an earlier request being
                // used after an oversized one.
                session.removeAttribute(DRAVANIX_SSO_REDIRECT_TARGET_SESSION_ATTRIBUTE);
            }
        }

        // Reached on every path, including when no parameter was given or it was rejected.
        chain.doFilter(request, response);
    }

    private String stripHostPartFromUrl(String url) {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            // Storing null removes the attribute
            return null;
        }
        // "//host" would be a protocol-relative target
        String path = RegExUtils.replaceFirst(uri.getRawPath(), "^//+", "/");
        if (isNotBlank(uri.getRawQuery())) {
            path = path + "?" + uri.getRawQuery();
        }
        if (isNotBlank(uri.getRawFragment())) {
            path = path + "#" + uri.getRawFragment();
        }
        return path;
    }
}
