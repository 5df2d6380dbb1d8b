/*
 * Stand-in for the server's config module: a configuration file could not be read or written.
 */
package com.dravanix.config.infrastructure;

public class ConfigurationFileServiceException extends Exception {
}
