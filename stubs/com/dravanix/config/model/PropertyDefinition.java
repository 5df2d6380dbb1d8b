/*
 * Stand-in for the server's config module: the definition of a setting, by its name.
 */
package com.dravanix.config.model;

import lombok.Value;

@Value
public class PropertyDefinition {

    String name;
}
