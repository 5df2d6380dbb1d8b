/*
 * Stand-in for the server's config module: reads a setting as text.
 */
package com.dravanix.config.infrastructure;

public interface FindConfigTextInterface {

    String findValueStringOrEmpty(String key);
}
