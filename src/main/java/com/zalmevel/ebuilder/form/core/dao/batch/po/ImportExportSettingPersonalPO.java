/*
 * Holds one user's remembered import and export settings for a form object and view, stored in
 * ebdf_import_export_setting_personal. remImportOption is a comma-separated list of operation
 * names. parseRemImportOption reads that list, and calcRemImportOption returns an updated list
 * without changing the field.
 */
package com.zalmevel.ebuilder.form.core.dao.batch.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.entity.view.list.batch.ExportSettingFieldFormat;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "ebdf_import_export_setting_personal", autoResultMap = true)
public class ImportExportSettingPersonalPO extends EBBaseEntity {

    private String allowCustomImportTemplate;
    private String exportAdviceBeanName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long exportTemplateFieldId;
    private Integer exportTemplateType;
    @TableField(typeHandler = JacksonTypeHandler.class)
    private ExportSettingFieldFormat fieldExportFormat;
    private String importAdviceBeanName;
    private String importTemplateRequired;
    private Boolean remExportExcelFields;
    private String remImportOption;
    private Boolean remUpdateImportConditions;
    private Boolean updateImportAutoAdd;
    private String updateImportConditions;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;

    /** Whether the user's choices for the operation are remembered (remImportOption lists the operations). */
    public boolean parseRemImportOption(DataOperateType operateType) {
        if (remImportOption == null || operateType == null) {
            return false;
        }
        // Entries are compared exactly, without trimming. With remImportOption "A,B" an operation
        // named B gives true, but "A, B" would not match it.
        return java.util.Arrays.asList(remImportOption.split(",")).contains(operateType.name());
    }

    /** remImportOption with the operation added (remember) or removed. */
    public String calcRemImportOption(boolean remember, DataOperateType operateType) {
        // LinkedHashSet drops duplicate names and keeps first-seen order, so "A,A,B" with C
        // remembered gives "A,B,C".
        java.util.Set<String> ops = new java.util.LinkedHashSet<>();
        // An empty string is skipped because "".split(",") yields one empty entry, which would
        // otherwise be joined as a leading comma, as in ",A".
        if (remImportOption != null && !remImportOption.isEmpty()) {
            ops.addAll(java.util.Arrays.asList(remImportOption.split(",")));
        }
        if (remember) {
            // operateType must not be null here or in the else branch, since name() is called on
            // it. Removing the last entry returns an empty string.
            ops.add(operateType.name());
        } else {
            ops.remove(operateType.name());
        }
        return String.join(",", ops);
    }
}
