/*
 * Stand-in for the server's config module: a listener told of each save of settings; it does
 * nothing unless a subclass overrides it.
 */
package com.dravanix.config.listener;

import com.dravanix.config.model.IPropertyChange;

import java.util.Collection;

public abstract class AbstractConfigListenerAdapter {

    public void afterSaveValues(Collection<IPropertyChange> propertyChanges) {
    }
}
