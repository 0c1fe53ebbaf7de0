/*
 * Holds two service settings bound from the "ebuilderform.service" prefix: a base address string
 * that has no default, and a flag that starts as false.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "ebuilderform.service", ignoreInvalidFields = true)
public class EbuilderServiceConfig {

    /**
     * 低代码新版后台地址服务器本地地址
     */
    private String base;

    /**
     * 是否强制查询最新的名称
     */
    private boolean forceQueryLatestName = false;

    /**
     * Returns null until a base is configured. Nothing here trims the value or checks its format.
     */
    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public boolean getForceQueryLatestName() {
        return forceQueryLatestName;
    }

    public void setForceQueryLatestName(boolean forceQueryLatestName) {
        this.forceQueryLatestName = forceQueryLatestName;
    }

}
