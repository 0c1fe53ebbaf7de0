// Stand-in for FormTableDynamicService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableCreateDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;

public interface FormTableDynamicService {
    List<FormTable> findAllTableName(Long arg0, List<Integer> arg1, SimpleEmployee arg2);
    List<FormTable> findAllTableName(Long arg0, ArrayList<Integer> arg1, SimpleEmployee arg2);
    void createBasePhysicalForm(long arg0, String arg1, SimpleEmployee arg2);
    void addBaseColumn(long arg0, String arg1, List<FormTableField> arg2, SimpleEmployee arg3);
    void batchCreatePhysicalTables(List<FormTableCreateDto> arg0, SimpleEmployee arg1);
    List<FormTable> findAllTableName(long arg0, SimpleEmployee arg1);
    List<FormTable> findAllTableName(long arg0, ArrayList<Integer> arg1, SimpleEmployee arg2);
}
