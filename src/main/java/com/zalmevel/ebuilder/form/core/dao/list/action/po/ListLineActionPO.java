/*
 * Maps one row action of a list view to ebdf_list_line_action, keyed by listId. It holds the
 * action's name, type, url and url app, open type, window size, order, and enable and log flags.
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
@TableName("ebdf_list_line_action")
public class ListLineActionPO extends EBBaseEntity {

    private String actionName;
    private String actionType;
    private Integer enableLog;
    private Integer isenable;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    private String littlecardName;
    /**
     * openType and urlType are Integer codes here, whereas ListFieldActionPO keeps them as String.
     */
    private Integer openType;
    private Integer showOrder;
    private String url;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlAppId;
    private Integer urlType;
    private Float windowSize;
}
