/*
 * Starts the security module as a Spring Boot application. It scans com.dravanix, registers the
 * SSO redirect target filter, and registers the Bouncy Castle provider before any bean runs.
 */
package com.dravanix.server.security;

import com.dravanix.server.security.domain.auth.infrastructure.StoreRedirectTargetBeforeSSOFilter;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = "com.dravanix")
public class SecurityApplication {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void main(String[] args) {
        SpringApplication.run(SecurityApplication.class, args);
    }

    @Bean
    public StoreRedirectTargetBeforeSSOFilter storeRedirectTargetBeforeSSOFilter() {
        return new StoreRedirectTargetBeforeSSOFilter();
    }
}
