/*
 * Maps ebdf_tpa_imp_exp, an object's export settings: a custom export style and an export file
 * name with its enable flag. The object id is written to JSON as a string.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_tpa_imp_exp")
public class EbdfTpaImpExpPO extends EBBaseEntity {

    private String customExpStyle;
    private String expFilename;
    private Integer expFilenameEnable;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
}
