// Stand-in for FormTableDataService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormTableDataService {
    void deleteDatasByRowIds(List<Long> canDelDtIds, long arg1, List<Long> canDelIds, SimpleEmployee user, boolean arg4);
    List<FormData> findAllFormDataList(List<Long> formDataIds, SimpleEmployee user, List<Long> fieldIds);
}
