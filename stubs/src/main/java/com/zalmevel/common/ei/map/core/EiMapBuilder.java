/*
 * Stand-in for the platform export-import (ei) library: EiMapBuilder, written from its callers in this repository.
 */
package com.zalmevel.common.ei.map.core;

import cn.hutool.core.map.CaseInsensitiveLinkedMap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the maps of table data export-import uses: with allKey / forceAllKey a map whose keys (table names)
 * match in any letter case, else a plain ordered map. Use as an anonymous subclass:
 * {@code new EiMapBuilder<String, V>() {}.allKey(true).build()}.
 */
public abstract class EiMapBuilder<K, V> {

    private boolean allKey;
    private boolean forceAllKey;
    private String executeType;

    public EiMapBuilder<K, V> allKey(boolean allKey) {
        this.allKey = allKey;
        return this;
    }

    public EiMapBuilder<K, V> forceAllKey(boolean forceAllKey) {
        this.forceAllKey = forceAllKey;
        return this;
    }

    /** How the values are kept (e.g. "zip"); the map keeps them as they are. */
    public EiMapBuilder<K, V> executeType(String executeType) {
        this.executeType = executeType;
        return this;
    }

    public String getExecuteType() {
        return executeType;
    }

    public Map<K, V> build() {
        return allKey || forceAllKey ? new CaseInsensitiveLinkedMap<>() : new LinkedHashMap<>();
    }
}
