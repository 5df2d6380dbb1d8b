/*
 * Stand-in for the server's config module: one saved setting, with its value before and after.
 */
package com.dravanix.config.model;

public interface IPropertyChange {

    PropertyDefinition getPropertyDefinition();

    Object getNewValue();

    Object getOldValue();
}
