/*
 * Holds one watermark setting for a target within an app, plus the id, tenant and timestamp fields
 * inherited from BaseEntity. The scope exists in two forms kept loosely in step: effectiveScope is
 * JSON text and effectiveScopeList is its parsed list. Each of the two scope setters refreshes the
 * other form. The full constructor sends the scope through setEffectiveScope so both forms are
 * filled on creation, while the other fields are assigned directly.
 */
package com.zalmevel.ebuilder.common.module.app.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import io.swagger.annotations.ApiModelProperty;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppWatermarkEntity extends BaseEntity {
    private static final Logger log = LoggerFactory.getLogger(AppWatermarkEntity.class);
    @ApiModelProperty(name = "targetType", dataType = "String", value = "对象类型")
    private String targetType;
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "targetId", dataType = "String", value = "对象id")
    private String targetId;
    @ApiModelProperty(name = "isSys", dataType = "int", value = "是否是系统水印")
    private int isSys;
    @ApiModelProperty(name = "config", dataType = "String", value = "自定义水印设置")
    private String config;
    @ApiModelProperty(name = "effectiveScope", dataType = "String", value = "生效范围")
    private String effectiveScope;
    @ApiModelProperty(name = "effectiveScopeList", dataType = "List", value = "生效范围List")
    private List<String> effectiveScopeList;
    /**
     * ToStringSerializer makes Jackson write this Long, and appId below, as a JSON string rather
     * than a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "targetGroup", dataType = "Long", value = "分组")
    private Long targetGroup;
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "appId", dataType = "Long", value = "应用id")
    private Long appId;

    private int enableWatermark;
    private String targetName;

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getIsSys() {
        return isSys;
    }

    public void setIsSys(int isSys) {
        this.isSys = isSys;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getEffectiveScope() {
        return effectiveScope;
    }

    public void setEffectiveScope(String effectiveScope) {
        this.effectiveScope = effectiveScope;
        // An empty string skips parsing, so effectiveScopeList keeps whatever it held before,
        // while the raw text is still stored above.
        if (!"".equals(effectiveScope)) {
            try {
                // The unchecked assignment from a raw List does not check that the elements are
                // Strings.
                List<String> list = JSONUtil.parse(effectiveScope, List.class);
                this.effectiveScopeList = list;
            } catch (Exception e) {
                // A parse failure is logged and swallowed: effectiveScope holds the new text while
                // effectiveScopeList keeps its previous value, so the two forms can disagree.
                log.error("setEffectiveScope err:{}", e);
            }
        }
    }

    public Long getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(Long targetGroup) {
        this.targetGroup = targetGroup;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public int getEnableWatermark() {
        return enableWatermark;
    }

    public void setEnableWatermark(int enableWatermark) {
        this.enableWatermark = enableWatermark;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public List<String> getEffectiveScopeList() {
        return effectiveScopeList;
    }

    public void setEffectiveScopeList(List<String> effectiveScopeList) {
        this.effectiveScopeList = effectiveScopeList;
        // Only a non-empty list rewrites effectiveScope. For example, calling
        // setEffectiveScopeList with an empty list after setEffectiveScope of a two-item array
        // leaves the two-item text in place.
        if (effectiveScopeList != null && effectiveScopeList.size() > 0) {
            this.effectiveScope = JSONUtil.stringify(effectiveScopeList);
        }
    }

    public AppWatermarkEntity() {
    }

    /**
     * createTime and updateTime both get the same now value. enableWatermark and targetName are
     * not set here, so they keep 0 and null.
     */
    public AppWatermarkEntity(Long id, String targetType, String targetId, int isSys, String config,
                              String effectiveScope, Long targetGroup, Long appId, Timestamp now,
                              String tenantKey) {
        this.setId(id);
        this.setCreateTime(now);
        this.setUpdateTime(now);
        this.setTenantKey(tenantKey);
        this.targetType = targetType;
        this.targetId = targetId;
        this.isSys = isSys;
        this.config = config;
        // Goes through the setter rather than the field so that effectiveScopeList is parsed from
        // the same text.
        this.setEffectiveScope(effectiveScope);
        this.targetGroup = targetGroup;
        this.appId = appId;
    }
}
