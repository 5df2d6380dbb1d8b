/*
 * Stand-in for the server's config module: saves a setting.
 */
package com.dravanix.config.manager;

public interface IConfigManager {

    void saveValue(String key, Object value);
}
