// Stand-in for FormDataSearchService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat.service.serarch;

import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface FormDataSearchService {
    String filterOrderFormData(FilterFormDataSearchParam filterFormDataSearchParam, Object arg1, Object arg2, SimpleEmployee simple);
}
