/*
 * Spring configuration with a switch for the custom data table feature, on by default, and a
 * maximum insert count, 100000 by default. The getters fall back to those defaults when a field is
 * null.
 */
package com.zalmevel.ebuilder.common.packing.common.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PackingTableControllerConfig {

    @Value("${packing.table.enable:true}")
    private Boolean enable;

    /**
     * 是否禁用自定义数据表功能
     * true 开启 false 禁用
     */
    public Boolean getEnable() {
        // Null counts as enabled, matching the placeholder default.
        if (null == enable) {
            return true;
        }
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    @Value("${packing.table.num:100000}")
    private Integer num;

    /**
     * 数据表最大插入数量 超过则不予插入
     */
    public Integer getNum() {
        if (num == null) {
            // The literal repeats the placeholder default, so both must be changed together to
            // keep the limit consistent.
            return 100000;
        }
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
