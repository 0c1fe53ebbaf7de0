// Stand-in for FieldManageParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.param;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class FieldManageParam {
    private Boolean deleteType;
    private Map<String,Object> customParam;
    private List<Long> fieldIds;
}
