// Stand-in for FieldLayoutService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout;

import java.util.List;

public interface FieldLayoutService {
    List<FieldLayout> getFieldLayoutListByFormId(Long formId);
    FieldLayout getByFieldIdAndLayoutId(Long fieldId, Object arg1);
    FieldLayout getNewByFieldId(Long fieldId);
}
