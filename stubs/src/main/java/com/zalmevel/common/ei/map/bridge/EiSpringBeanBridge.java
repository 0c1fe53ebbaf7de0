/*
 * Stand-in for the platform export-import (ei) library: EiSpringBeanBridge, written from its callers in this repository.
 */
package com.zalmevel.common.ei.map.bridge;

import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.i18n.cache.LabelCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetMultilineCache;
import com.zalmevel.common.i18n.multilangset.cache.MultilangsetRichtextCache;
import com.zalmevel.file.ud.api.FileDownloadService;
import lombok.Data;
import org.springframework.core.env.Environment;

/**
 * Hands export-import code that is no bean the beans it needs.
 */
public final class EiSpringBeanBridge {

    private static final EiSpringBeanBridge BRIDGE = new EiSpringBeanBridge();

    private EiSpringBeanBridge() {
    }

    public static EiSpringBeanBridge getBridge() {
        return BRIDGE;
    }

    public FileDownloadService getFileDownloadService() {
        return SpringUtil.getBean(FileDownloadService.class);
    }

    public LabelCache getLabelCache() {
        return SpringUtil.getBean(LabelCache.class);
    }

    public MultilangsetCache getMultilangsetCache() {
        return SpringUtil.getBean(MultilangsetCache.class);
    }

    public MultilangsetMultilineCache getMultilineCache() {
        return SpringUtil.getBean(MultilangsetMultilineCache.class);
    }

    public MultilangsetRichtextCache getMultiRichTextCache() {
        return SpringUtil.getBean(MultilangsetRichtextCache.class);
    }

    /** The map settings: ei.map.enable-all-key (false when unset). */
    public EiMapSysConfig getEiMapSysConfig() {
        EiMapSysConfig config = new EiMapSysConfig();
        Environment env = SpringUtil.getBeanByFactory(Environment.class);
        config.setEnableEiMapAllKey(env != null && Boolean.parseBoolean(env.getProperty("ei.map.enable-all-key", "false")));
        return config;
    }

    /** Settings of the table data maps. */
    @Data
    public static class EiMapSysConfig {
        private Boolean enableEiMapAllKey;
    }
}
