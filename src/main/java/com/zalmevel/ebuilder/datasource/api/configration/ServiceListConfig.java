/*
 * Binds a list of service entries under weaver.datasource.eteams, each a string map with keys such
 * as groupId, route, servicePrefix, application-name and name. Every lookup scans the list in
 * order and stops at the first matching entry. The route and prefix lookups compare groupId
 * exactly and return null on a miss. The name lookup returns an empty string on a miss, and the
 * two check methods ignore case.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration("serviceListConfig")
@ConfigurationProperties(prefix = "weaver.datasource.eteams")
@EnableConfigurationProperties(ServiceListConfig.class)
@AutoConfigureAfter(value = {MybatisPlusInterceptor.class})
public class ServiceListConfig {
    // Starts empty, so every lookup misses until entries are bound.
    private List<Map<String, String>> serviceList = new ArrayList<>();
    private Boolean innerIpMark;
    private String innerIp;

    public List<Map<String,String>> getServiceList() {
        return serviceList;
    }
    public void setServiceList(List<Map<String, String>> serviceList) {
        this.serviceList = serviceList;
    }

    public String getServiceRoute(String groupId){
        for (int i = 0; i < serviceList.size(); i++) {
            Map<String, String> serviceMap = serviceList.get(i);
            // StringUtils.equals treats two nulls as equal, so a null groupId matches the first
            // entry that has no groupId key.
            if(StringUtils.equals(serviceMap.get("groupId"),groupId)){
                return serviceMap.get("route");
            }
        }
        // Null on a miss, unlike getServiceName, which returns "".
        return null;
    }

    public String getServicePrefix(String groupId){
        for (int i = 0; i < serviceList.size(); i++) {
            Map<String, String> serviceMap = serviceList.get(i);
            if(StringUtils.equals(serviceMap.get("groupId"),groupId)){
                return serviceMap.get("servicePrefix");
            }
        }
        return null;
    }

    public String getServiceName(String groupId){
        for (int i = 0; i < serviceList.size(); i++) {
            Map<String, String> serviceMap = serviceList.get(i);
            if(StringUtils.equals(serviceMap.get("groupId"),groupId)){
                // With two entries sharing a groupId, the earlier entry's application-name wins.
                return serviceMap.get("application-name");
            }
        }
        return "";
    }

    public Boolean checkServiceName(String applicationName){
        for (int i = 0; i < serviceList.size(); i++) {
            Map<String, String> serviceMap = serviceList.get(i);
            String s = serviceMap.get("application-name");
            // Compares without case, so "DS-App" matches "ds-app"; a null argument matches an
            // entry lacking application-name.
            if(StringUtils.equalsIgnoreCase(applicationName,s)){
                return true;
            }
        }
        return false;
    }

    public Boolean checkGroupId(String groupId){
        // Null and "" are rejected before scanning, so unlike getServiceRoute a null groupId never
        // matches.
        if(StringUtils.isEmpty(groupId)){
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            Map<String, String> serviceMap = serviceList.get(i);
            if(StringUtils.equalsIgnoreCase(serviceMap.get("groupId"),groupId)){
                return true;
            }
        }
        return false;
    }

    public List<Map<String, Object>> buildGroups(){
        List<Map<String, Object>> groupList = new ArrayList<>();
        for (Map<String,String> stringStringMap : serviceList){
            Map<String, Object> groupMap = new HashMap<>();
            // The group id exposed here is the entry's application-name, not its groupId value.
            String groupId = stringStringMap.get("application-name");
            String name = stringStringMap.get("name");
            groupMap.put("id",groupId);
            groupMap.put("name",name);
            groupList.add(groupMap);
        }
        return groupList;
    }

    public Boolean getInnerIpMark() {
        // Null when unset, and null reads as false.
        return innerIpMark != null && innerIpMark;
    }

    public void setInnerIpMark(Boolean innerIpMark) {
        this.innerIpMark = innerIpMark;
    }

    public String getInnerIp() {
        // Null is turned into an empty string.
        return Objects.isNull(innerIp) ? "" : innerIp;
    }

    public void setInnerIp(String innerIp) {
        this.innerIp = innerIp;
    }
}
