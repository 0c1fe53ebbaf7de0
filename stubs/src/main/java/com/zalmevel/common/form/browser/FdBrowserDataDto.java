// Stand-in for FdBrowserDataDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class FdBrowserDataDto {
    private String fieldId;
    private String componentKey;
    private List<String> browserDataIds;
    private Long formId;
    private String rowId;
    private Map<String,Object> browserCustomParam;
    private Boolean unExistName;
    private String browserType;
}
