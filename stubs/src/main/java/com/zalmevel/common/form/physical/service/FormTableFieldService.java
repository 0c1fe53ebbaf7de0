// Stand-in for FormTableFieldService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormTableFieldService {
    FormTableField getByFieldIdJoinTableField(Long fieldId, SimpleEmployee user);
    List<FormTableField> getFieldAndTableInfoByFieldIds(List<Long> subFields, SimpleEmployee simpleEmployee, int arg2, boolean arg3);
    Page<FormTableField> pageBySearchEntityForEncryptConfig(FormFieldSearchEntity entity, Page<FormTableField> page, SimpleEmployee employee);
    List<FormTableField> listTableFieldByFormTableId(Object id, SimpleEmployee user);
}
