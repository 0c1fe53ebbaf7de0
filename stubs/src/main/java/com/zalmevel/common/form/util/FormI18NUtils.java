// Stand-in for FormI18NUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;

import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public class FormI18NUtils {
    public static void dealSubFormI18n(List<SubForm> arg0, SimpleEmployee arg1) {
        
    }
}
