/*
 * Stand-in for the server's config module: keeps named configuration files in memory for the run.
 */
package com.dravanix.config.infrastructure;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class ConfigurationFileService {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * Gives null where no file of that name was stored.
     */
    public byte[] retrieveFile(String name) throws ConfigurationFileServiceException {
        return files.get(name);
    }

    public void storeFile(String name, byte[] content) throws ConfigurationFileServiceException {
        files.put(name, content);
    }
}
