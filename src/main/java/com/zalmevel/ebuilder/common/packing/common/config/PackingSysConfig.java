/*
 * Spring configuration for two boolean switches read from packing.sys properties. Both getters
 * read a null field as true.
 */
package com.zalmevel.ebuilder.common.packing.common.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PackingSysConfig {

    @Value("${packing.sys.cacheBigBiz:false}")
    private Boolean cacheBigBiz;

    @Value("${packing.sys.cacheBigSub:false}")
    private Boolean cacheBigSub;

    public Boolean getCacheBigBiz() {
        // Null gives true even though the placeholder default is false, so the result is false
        // only when the field holds false. Null returns true; false returns false.
        return cacheBigBiz == null || cacheBigBiz;
    }

    public void setCacheBigBiz(Boolean cacheBigBiz) {
        this.cacheBigBiz = cacheBigBiz;
    }

    public Boolean getCacheBigSub() {
        return cacheBigSub == null || cacheBigSub;
    }

    public void setCacheBigSub(Boolean cacheBigSub) {
        this.cacheBigSub = cacheBigSub;
    }
}
