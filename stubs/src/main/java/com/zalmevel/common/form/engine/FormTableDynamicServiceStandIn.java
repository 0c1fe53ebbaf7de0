// Stand-in for the platform form engine's FormTableDynamicService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableCreateDto;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormTableDynamicServiceStandIn implements FormTableDynamicService {
    private final FormEngineStore store;

    public FormTableDynamicServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormTable> findAllTableName(Long formId, List<Integer> arg1, SimpleEmployee user) {
        return store.where(FormTable.class, "formId", formId);
    }

    @Override
    public List<FormTable> findAllTableName(Long formId, ArrayList<Integer> arg1, SimpleEmployee currentEmp) {
        return store.where(FormTable.class, "formId", formId);
    }

    @Override
    public void createBasePhysicalForm(long formId, String tableName, SimpleEmployee user) {
        // nothing is kept for this in memory
    }

    @Override
    public void addBaseColumn(long formId, String tableName, List<FormTableField> formTableFieldList, SimpleEmployee user) {
        store.putAll(formTableFieldList);
    }

    @Override
    public void batchCreatePhysicalTables(List<FormTableCreateDto> formTableCreateDtos, SimpleEmployee simpleEmployee) {
        store.putAll(formTableCreateDtos);
    }

    @Override
    public List<FormTable> findAllTableName(long formId, SimpleEmployee simpleEmployee) {
        return store.all(FormTable.class);
    }

    @Override
    public List<FormTable> findAllTableName(long formId, ArrayList<Integer> arg1, SimpleEmployee simpleEmployee) {
        return store.all(FormTable.class);
    }
}
