/*
 * Row model of ebdf_import_setting_option, which ties a list of option items to a form object, a
 * data type, an operation type and a user.
 */
package com.zalmevel.ebuilder.form.core.dao.batch.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Saved import options of a form object (items as JSON); user_id 0 holds the system ones.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_import_setting_option")
public class ImportSettingOptionPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String dataType;
    private String dataOperateType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;
    /**
     * remember is a Boolean, so a row may carry null as well as true or false.
     */
    private Boolean remember;
    private String items;
}
