/*
 * Stand-in for the server's config module. A value saved in the run wins; any other key is read
 * from Spring's Environment (application.properties, the command line, the environment). Values
 * are kept and compared as text, and each save is handed to every config listener bean.
 */
package com.dravanix.config.manager;

import com.dravanix.config.infrastructure.FindConfigTextInterface;
import com.dravanix.config.listener.AbstractConfigListenerAdapter;
import com.dravanix.config.model.PropertyChange;
import com.dravanix.config.model.PropertyDefinition;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ConfigManager implements IConfigManager, FindConfigTextInterface {

    private final Map<String, String> savedValues = new ConcurrentHashMap<>();
    private final Environment environment;
    private final ObjectProvider<AbstractConfigListenerAdapter> configListeners;

    @Override
    public String findValueStringOrEmpty(String key) {
        return savedValues.getOrDefault(key, environment.getProperty(key, ""));
    }

    @Override
    public void saveValue(String key, Object value) {
        String oldValue = findValueStringOrEmpty(key);
        String newValue = String.valueOf(value);
        savedValues.put(key, newValue);
        var change = new PropertyChange(new PropertyDefinition(key), oldValue, newValue);
        configListeners.orderedStream().forEach(listener -> listener.afterSaveValues(List.of(change)));
    }
}
