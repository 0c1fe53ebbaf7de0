/*
 * Maps an ebdf_personal_exp row keyed by object, list and user ids. The operate type, the field
 * range and the field list are held as plain strings.
 */
package com.zalmevel.ebuilder.form.core.dao.personalization.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A user's chosen export fields of a view.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_personal_exp")
public class PersonalExpPO extends EBBaseEntity {

    /**
     * All three ids serialize to JSON strings, so large Long values keep their precision in a
     * browser.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;
    private String dataOperateType;
    private String exportFieldRange;
    private String exportFields;
}
