// Stand-in for FormTableFieldService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormTableFieldService {
    FormTableField getByFieldIdJoinTableField(Long arg0, SimpleEmployee arg1);
    List<FormTableField> getFieldAndTableInfoByFieldIds(List<Long> arg0, SimpleEmployee arg1, int arg2, boolean arg3);
    Page<FormTableField> pageBySearchEntityForEncryptConfig(FormFieldSearchEntity arg0, Page<FormTableField> arg1, SimpleEmployee arg2);
    List<FormTableField> listTableFieldByFormTableId(Object arg0, SimpleEmployee arg1);
}
