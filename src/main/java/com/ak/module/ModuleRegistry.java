/*
 * Keeps a process-wide set of module names in registration order; a repeated name is stored once.
 */
package com.ak.module;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of the SDK modules started in this process.
 */
public final class ModuleRegistry {
    private static final Set<String> modules = new LinkedHashSet<>();

    private ModuleRegistry() {
    }

    /**
     * Synchronized on the class, so concurrent registrations cannot corrupt the set.
     */
    public static synchronized void register(String name) {
        modules.add(name);
    }
}
