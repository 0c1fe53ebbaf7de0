/*
 * Persistent row of ebdf_auth_flow_message_set recording, per module and menu type, whether
 * message-push setting is allowed. The common columns come from EBBaseEntity. Jackson leaves null
 * fields out of JSON output and ignores unknown properties when reading.
 */
package com.zalmevel.ebuilder.form.apprun.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * 消息推送方案 允许设置
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("ebdf_auth_flow_message_set")
public class EbuilderAuthFlowMessageSetPO extends EBBaseEntity {


    /**
     * 模块id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;


    /**
     * 表名称
     */
    private String objName;


    /**
     * 允许设置菜单类型 1、列表 2、列表按钮 3、关联推送
     */
    private String menuType;

    /**
     * 状态 0否 1是
     */
    private Integer allowSet;

    /**
     * The value is serialized as a JSON string via ToStringSerializer, so ids beyond JavaScript's
     * 2^53 safe-integer range keep their exact digits.
     */
    public Long getObjId() {
        return this.objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getObjName() {
        return this.objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * Kept as a String, so codes compare with equals rather than ==. The setter accepts any string
     * and does not restrict it to the listed codes.
     */
    public String getMenuType() {
        return this.menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    /**
     * Boxed Integer, so an unset value stays null and is dropped from JSON output by NON_NULL.
     */
    public Integer getAllowSet() {
        return this.allowSet;
    }

    public void setAllowSet(Integer allowSet) {
        this.allowSet = allowSet;
    }
}
