// Stand-in for FormDataOptionDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.option;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormDataOptionDao {
    List<FormDataOption> getByDataDetailId(Long id, SimpleEmployee employee);
}
