/*
 * Row of ebdf_obj, one form object of an app; ObjBaseServiceImpl filters it by tenant, id, app,
 * form, table type and delete type.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.obj.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_obj")
public class ObjPO extends EBBaseEntity {

    /**
     * appId and formId go to JSON as strings, so JavaScript clients keep every digit of these long
     * ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;
    private Integer associatedAuthorization;
    private String authorizationFields;
    private Integer enableFollow;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long formId;
    private String objName;
    private String permissionId;
    /**
     * Rows are sorted by showOrder first, and id breaks ties.
     */
    private Integer showOrder;
    private Byte status;
    private String tableName;
    /**
     * Matched by equality when the ObjParam sets a table type.
     */
    private String tableType;
    private String tag;
    private String vformFollowinfo;
    private String vformSourceId;
    private String vformSourceType;
    private Integer flowAllowSet;
    private Integer authAllowSet;
    private Integer messageAllowSet;
}
