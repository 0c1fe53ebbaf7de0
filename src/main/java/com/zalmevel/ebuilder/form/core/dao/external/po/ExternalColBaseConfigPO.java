/*
 * Maps a form object's external sharing base settings to ebdf_external_col_base_config: an
 * external share id, a front user value and a unified sharing flag.
 */
package com.zalmevel.ebuilder.form.core.dao.external.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_external_col_base_config")
public class ExternalColBaseConfigPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long externalShareId;
    /**
     * frontUserValid is a Long, so it is also emitted to JSON as a string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long frontUserValid;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private Integer unifiedExternalSharing;
}
