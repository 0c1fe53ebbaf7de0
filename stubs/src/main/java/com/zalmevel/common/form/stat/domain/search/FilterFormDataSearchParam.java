// Stand-in for FilterFormDataSearchParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat.domain.search;

import lombok.Data;
import com.zalmevel.common.form.stat.FilterFormData;
import com.zalmevel.common.form.stat.column.FieldColumn;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Data
public class FilterFormDataSearchParam {
    private List<FilterFormDataParam> orderFormDataList;
    private Set<String> fieldIds;
    private Long formId;
    private Long moduleLinkId;
    private List<FieldColumn> cardFieldIds;
    private Long targetFormId;
    private Map<String, List<FilterFormData>> params;
    private List<FilterFormDataParam> mainFilterFormDataList;
    private String condition;
}
