// Stand-in for FormBaseSettingService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formmanage.basesetting;

import com.zalmevel.common.form.base.FormUser;
import com.zalmevel.common.form.dto.setting.FormBaseSettingDto;
import java.util.Map;

public interface FormBaseSettingService {
    FormBaseSettingDto getBaseSettingSimple(Long formId, String module, FormUser formUser, Map<String,Object> params);
}
