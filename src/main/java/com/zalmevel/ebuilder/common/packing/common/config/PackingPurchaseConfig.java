/*
 * Spring configuration for two purchase settings, an enable flag that defaults to true and a cache
 * time that defaults to 300. Each getter falls back to a default again when the field is null.
 */
package com.zalmevel.ebuilder.common.packing.common.config;

import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PackingPurchaseConfig {

    @Value("${packing.purchase.enable:true}")
    private Boolean enable;

    @Value("${packing.purchase.cacheTime:300}")
    private Integer cacheTime;

    /**
     * Null is treated as enabled, which matches the placeholder default.
     */
    public Boolean getEnable() {
        if (Objects.isNull(enable)) {
            return true;
        }
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Integer getCacheTime() {
        if (Objects.isNull(cacheTime)) {
            // This branch is reached only when the field is null, for example after
            // setCacheTime(null). The value then comes from GeneralUtil's constant lookup rather
            // than the literal 300.
            return GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName());
        }
        return cacheTime;
    }

    public void setCacheTime(Integer cacheTime) {
        this.cacheTime = cacheTime;
    }
}
