// Stand-in for FormDataTextDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.text;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormDataTextDao {
    List<FormDataText> getByDataDetailId(Long id, SimpleEmployee employee);
}
