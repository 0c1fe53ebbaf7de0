/*
 * Records one saved version of a page: its number, creator name, page id, remark with label id,
 * and a backup payload. The payload arrives as JSON text through setBakData, which also parses it
 * into versionData. getData looks up single keys in that parsed map. Both text and map are
 * JsonIgnore, so the payload never appears in the entity's JSON.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

public class PageVersionEntity extends BaseEntity {

    /**
     * 版本
     */
    private Integer version;

    /**
     * 创建人姓名
     */
    private String creatorName;

    /**
     * 页面id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    /**
     * 备份数据
     */
    @JsonIgnore
    private String bakData;

    /**
     * 版本数据
     */
    @JsonIgnore
    private Map<String, Object> versionData;

    /**
     * 备份说明
     */
    @ApiModelProperty(name = "remark", dataType = "String", value = "描述")
    private String remark;

    /**
     * 备份说明标签
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "remarkLabelId", dataType = "String", value = "描述多语言id")
    private Long remarkLabelId;


    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getBakData() {
        return bakData;
    }

    public void setBakData(String bakData) {
        this.bakData = bakData;
        // Null or "" leaves versionData as it was, null on a fresh entity; the cast is unchecked
        // and takes the parsed result to be a map of string keys.
        if (bakData!=null && !"".equals(bakData)){
            versionData = (Map<String, Object>)JSONUtil.parse(bakData, Map.class);
        }
    }

    /**
     * Needs an earlier setBakData with non-empty text, since until then versionData is null and
     * this call throws NullPointerException; a key absent from the backup returns null.
     */
    public Object getData(String key) {
        return this.versionData.get(key);
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Written to JSON as a string by ToStringSerializer, like pageId.
     */
    public Long getRemarkLabelId() {
        return remarkLabelId;
    }

    public void setRemarkLabelId(Long remarkLabelId) {
        this.remarkLabelId = remarkLabelId;
    }
}
