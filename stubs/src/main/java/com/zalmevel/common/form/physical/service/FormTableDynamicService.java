// Stand-in for FormTableDynamicService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableCreateDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;

public interface FormTableDynamicService {
    List<FormTable> findAllTableName(Long formId, List<Integer> arg1, SimpleEmployee user);
    List<FormTable> findAllTableName(Long formId, ArrayList<Integer> arg1, SimpleEmployee currentEmp);
    void createBasePhysicalForm(long formId, String tableName, SimpleEmployee user);
    void addBaseColumn(long formId, String tableName, List<FormTableField> formTableFieldList, SimpleEmployee user);
    void batchCreatePhysicalTables(List<FormTableCreateDto> formTableCreateDtos, SimpleEmployee simpleEmployee);
    List<FormTable> findAllTableName(long formId, SimpleEmployee simpleEmployee);
    List<FormTable> findAllTableName(long formId, ArrayList<Integer> arg1, SimpleEmployee simpleEmployee);
}
