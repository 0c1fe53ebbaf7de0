/*
 * Maps one action on a list field to ebdf_list_field_action. It holds the action's type, name, url
 * and url type, the app the url points to, the open type, window size, show order, and enable and
 * log flags.
 */
package com.zalmevel.ebuilder.form.core.dao.list.action.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_field_action")
public class ListFieldActionPO extends EBBaseEntity {

    private String actionType;
    private Integer enable;
    private Integer enableLog;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listFieldId;
    private String littlecardName;
    private String name;
    private String openType;
    private Integer showOrder;
    private String url;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlAppId;
    private String urlType;
    /**
     * windowSize is a Float, so it may hold fractional values or null.
     */
    private Float windowSize;
}
