/*
 * Maps the import and export settings of a form object to ebdf_import_export_setting, covering the
 * template choice, advice bean names, export data file naming and update-import conditions.
 */
package com.zalmevel.ebuilder.form.core.dao.batch.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.entity.view.list.batch.ExportSettingFieldFormat;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "ebdf_import_export_setting", autoResultMap = true)
public class ImportExportSettingPO extends EBBaseEntity {

    private Boolean allowCustomImportTemplate;
    private Boolean enableExportDataFile;
    private String exportAdviceBeanName;
    private String exportDataFileFolderName;
    private String exportDataFileZipName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long exportTemplateFieldId;
    private String exportTemplateType;
    /**
     * JacksonTypeHandler stores the object as JSON text in one column and parses it back on read.
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private ExportSettingFieldFormat fieldExportFormat;
    private String importAdviceBeanName;
    private Boolean importTemplateRequired;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String remUpdateImportConditions;
    private String updateImportAutoAdd;
    private String updateImportConditions;
}
