package com.zalmevel.ebuilder.form.core.dao.batch.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.entity.view.list.batch.ExportSettingFieldFormat;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_import_export_setting_personal")
public class ImportExportSettingPersonalPO extends EBBaseEntity {

    private String allowCustomImportTemplate;
    private String exportAdviceBeanName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long exportTemplateFieldId;
    private Integer exportTemplateType;
    private ExportSettingFieldFormat fieldExportFormat;
    private String importAdviceBeanName;
    private String importTemplateRequired;
    private Boolean remExportExcelFields;
    private String remImportOption;
    private Boolean remUpdateImportConditions;
    private Boolean updateImportAutoAdd;
    private String updateImportConditions;
}
