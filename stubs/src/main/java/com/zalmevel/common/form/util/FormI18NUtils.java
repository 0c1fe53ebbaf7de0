// Stand-in for FormI18NUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class FormI18NUtils {
    /** Puts each sub-form's title into the employee's language. */
    public static void dealSubFormI18n(List<SubForm> subForms, SimpleEmployee employee) {
        if (subForms == null || employee == null) {
            return;
        }
        int langId = I18nLanguageUtil.getLangId(employee.getEmployeeId());
        for (SubForm s : subForms) {
            s.setTitle(I18nMultilangsetUtil.replaceMultilangsetData(s.getTitle(), "ebuilder_form", "sub_form.title", langId,
                    employee.getTenantKey(), s.getId()));
        }
    }
}
