// Stand-in for FormTableService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormTableService {
    FormTable getByFormId(Long formId, SimpleEmployee user);
    List<FormTable> findTableNameByFormIds(List<Long> formIds, SimpleEmployee employee);
}
