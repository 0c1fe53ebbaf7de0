/*
 * Holds the settings of a Gantt view on top of whatever BaseEntity adds: a display name and its
 * language label id, the id of the owning application, and an import marker flag. The two Long ids
 * carry Jackson's ToStringSerializer, so they are written to JSON as strings rather than numbers.
 * The class adds only bare accessors with no checks or defaults.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.gantt;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 *
 * 甘特图model
 * @ClassPath com.zalmevel.ebuilder.form.common.entity.advancedview.gantt#Gantt
 */
public class Gantt extends BaseEntity {

    /**
     * 视图名称
     */
    private String showName;
    /**
     * 应用id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    /**
     * 是否将关联使用和占用打标
     * 使用场景：比如做数据导入时，要不导入的数据还能完整的迁移过去，但其中基础设置-高级-关联使用和占用需要打标后导入时忽略，不然就导入不过去了
     * 0: 不打标
     * 1：打标
     */
    private Integer thirdPartyFlag;

    /**
     * 视图名称的语言id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long showNameLabelId;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * The flag is a boxed Integer, so an unset value comes back as null rather than 0.
     */
    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Long getShowNameLabelId() {
        return showNameLabelId;
    }

    public void setShowNameLabelId(Long showNameLabelId) {
        this.showNameLabelId = showNameLabelId;
    }
}
