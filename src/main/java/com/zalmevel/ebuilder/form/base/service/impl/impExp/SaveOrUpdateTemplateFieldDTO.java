/*
 * Carries a list of import template fields, the operation type they apply to, and whether an
 * import template is required.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import com.zalmevel.ebuilder.form.base.entity.impExp.ImpTemplateFieldVO;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;

public class SaveOrUpdateTemplateFieldDTO {

    private List<ImpTemplateFieldVO> templateFields;

    private DataOperateType dataOperateType;

    private boolean importTemplateRequired;

    public List<ImpTemplateFieldVO> getTemplateFields() {
        return templateFields;
    }

    public void setTemplateFields(List<ImpTemplateFieldVO> templateFields) {
        this.templateFields = templateFields;
    }

    public DataOperateType getDataOperateType() {
        return dataOperateType;
    }

    public void setDataOperateType(DataOperateType dataOperateType) {
        this.dataOperateType = dataOperateType;
    }

    public boolean getImportTemplateRequired() {
        return importTemplateRequired;
    }

    /**
     * Takes a boxed Boolean so a missing value can arrive; Util.emptyOr maps null to false before
     * unboxing, so the primitive field never sees null.
     */
    public void setImportTemplateRequired(Boolean importTemplateRequired) {
        this.importTemplateRequired = (boolean)Util.emptyOr(importTemplateRequired, false);
    }
}
