/*
 * Holds settings bound from properties under the weaver.ebuilder.analysis prefix: a notice level
 * that defaults to bell, tenant key names, exclusion rules, and a service name mapping.
 * getTargetServiceName uses that mapping to turn a source service name into a target one.
 */
package com.zalmevel.ebuilder.form.ebbusinessid.entity;

import com.zalmevel.datasource.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Registered as a configuration bean so Spring binds the prefixed properties onto these fields
 * through the Lombok-generated setters.
 */
@Configuration
@ConfigurationProperties(value = "weaver.ebuilder.analysis")
@Data
public class EbBusinessIdConfig {

    /**
     * 弹窗
     */
    public final static String POPUP = "popup";

    /**
     * 铃铛
     */
    public final static String BELL = "bell";


    /**
     * 级别
     */
    private String level = BELL;

    /**
     * 租户编码key配置
     */
    private List<String> tenantKey = new ArrayList<>();

    /**
     * 排除规则解析
     */
    private List<String> exclusionRules;

    /**
     * 服务映射
     */
    private Map<String, String> serviceMapping = new HashMap<>();

    /**
     * 解析服务名，无映射时返回原服务名
     */
    public String getTargetServiceName(String sourceServiceName){
        // The map is read twice. For example, with a mapping from order to order-service, order
        // yields order-service.
        if(Util.isNotEmpty(serviceMapping.get(sourceServiceName))){
            return serviceMapping.get(sourceServiceName);
        }
        // An unmapped name, or one whose mapped value Util.isNotEmpty rejects, comes back
        // unchanged.
        return sourceServiceName;
    }
}
