// Stand-in for FormTableDataService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormTableDataService {
    void deleteDatasByRowIds(List<Long> arg0, long arg1, List<Long> arg2, SimpleEmployee arg3, boolean arg4);
}
