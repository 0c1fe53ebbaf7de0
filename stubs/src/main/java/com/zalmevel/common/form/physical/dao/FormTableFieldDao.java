// Stand-in for FormTableFieldDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.dao;

import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormTableFieldDao {
    List<FormTableField> getFieldAllByFormId(Long arg0, Object arg1, Object arg2, SimpleEmployee arg3);
    FormTableField getByFieldIdJoinTableField(long arg0, SimpleEmployee arg1);
    FormTableField getByFieldId(FormTableField arg0);
    List<FormTableField> getByFieldIds(List<Long> arg0, SimpleEmployee arg1);
    List<FormTableField> getFieldAllByFormIds(List<Long> arg0, SimpleEmployee arg1);
    void batchUpdateSystemFieldByList(List<FormTableField> arg0, String arg1);
}
