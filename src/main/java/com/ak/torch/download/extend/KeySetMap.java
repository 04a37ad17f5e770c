package com.ak.torch.download.extend;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download tag -> the keys of the ads waiting on that download.
 */
final class KeySetMap extends ConcurrentHashMap<String, Set<String>> {

    void add(String tag, String key) {
        computeIfAbsent(tag, t -> ConcurrentHashMap.newKeySet()).add(key);
    }
}
