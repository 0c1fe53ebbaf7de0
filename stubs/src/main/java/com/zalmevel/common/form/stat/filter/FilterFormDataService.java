// Stand-in for FilterFormDataService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat.filter;

import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;

public interface FilterFormDataService {
    FilterFormDataSearchParam findFilterFormDataSearchParam(Map<String,Object> param, SimpleEmployee user);
}
