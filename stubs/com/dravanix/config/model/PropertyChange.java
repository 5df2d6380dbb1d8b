/*
 * Stand-in for the server's config module: the change that a save of one setting makes.
 */
package com.dravanix.config.model;

import lombok.Value;

@Value
public class PropertyChange implements IPropertyChange {

    PropertyDefinition propertyDefinition;
    Object oldValue;
    Object newValue;
}
