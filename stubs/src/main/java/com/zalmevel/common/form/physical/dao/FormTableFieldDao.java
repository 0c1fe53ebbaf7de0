// Stand-in for FormTableFieldDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.dao;

import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormTableFieldDao {
    List<FormTableField> getFieldAllByFormId(Long formId, Object arg1, Object arg2, SimpleEmployee simple);
    FormTableField getByFieldIdJoinTableField(long fieldId, SimpleEmployee user);
    FormTableField getByFieldId(FormTableField searchField);
    List<FormTableField> getByFieldIds(List<Long> fieldIds, SimpleEmployee user);
    List<FormTableField> getFieldAllByFormIds(List<Long> formIds, SimpleEmployee user);
    void batchUpdateSystemFieldByList(List<FormTableField> fields, String tenantKey);
}
