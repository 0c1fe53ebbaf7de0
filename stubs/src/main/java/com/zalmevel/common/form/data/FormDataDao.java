// Stand-in for FormDataDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data;

import java.util.Set;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormDataDao {
    void insert(FormData formData, SimpleEmployee user);
    void batchInsert(List<FormData> formDataList, SimpleEmployee user);
    List<FormData> getFormDatasByIds(Set<Long> ids, SimpleEmployee user);
}
