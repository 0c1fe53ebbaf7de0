// Stand-in for FormFieldEncryptService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.encrypt;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public class FormFieldEncryptService {
    public void setEncryptFieldConfig(String module, Long formId, Long fieldId, FormFieldEncryptConfig config, SimpleEmployee user) {
        
    }
}
