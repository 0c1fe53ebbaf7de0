/*
 * Mutable holder that carries one personal export record together with its list of template field
 * records, so both travel as one object.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import com.zalmevel.ebuilder.form.base.dao.obj.po.PersonalExpPO;
import com.zalmevel.ebuilder.form.base.dao.obj.po.TemplateFieldPO;

import java.util.List;

public class SaveOrUpdateExportInfoDTO {

    private PersonalExpPO personalExp;

    private List<TemplateFieldPO> templateFields;

    public PersonalExpPO getPersonalExp() {
        return personalExp;
    }

    public void setPersonalExp(PersonalExpPO personalExp) {
        this.personalExp = personalExp;
    }

    public List<TemplateFieldPO> getTemplateFields() {
        return templateFields;
    }

    public void setTemplateFields(List<TemplateFieldPO> templateFields) {
        this.templateFields = templateFields;
    }
}
