// Stand-in for FormFieldEncryptService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.encrypt;

import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormFieldEncryptService {
    public void setEncryptFieldConfig(String module, Long formId, Long fieldId, FormFieldEncryptConfig config, SimpleEmployee user) {
        
    }
}
