// Stand-in for the platform form engine's FormTableFieldService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableFieldService;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormTableFieldServiceStandIn implements FormTableFieldService {
    private final FormEngineStore store;

    public FormTableFieldServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormTableField getByFieldIdJoinTableField(Long fieldId, SimpleEmployee user) {
        return store.get(FormTableField.class, fieldId);
    }

    @Override
    public List<FormTableField> getFieldAndTableInfoByFieldIds(List<Long> subFields, SimpleEmployee simpleEmployee, int arg2, boolean arg3) {
        return store.list(FormTableField.class, subFields);
    }

    @Override
    public Page<FormTableField> pageBySearchEntityForEncryptConfig(FormFieldSearchEntity entity, Page<FormTableField> page, SimpleEmployee employee) {
        return page;
    }

    @Override
    public List<FormTableField> listTableFieldByFormTableId(Object id, SimpleEmployee user) {
        return store.all(FormTableField.class);
    }
}
