// Stand-in for FormTableDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.dao;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;

public interface FormTableDao {
    FormTable getByFormId(Long id, SimpleEmployee employee);
    List<FormTable> listFormTableByTableNames(List<String> tableNames);
    List<FormTable> getByFormIds(ArrayList<Long> formIds, SimpleEmployee user);
}
