// Stand-in for FormSystemConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formsystemconfig;

import lombok.Data;
import java.util.List;

@Data
public class FormSystemConfig {
    private Boolean releaseSystemPermissions;
    private List<Long> releasePermissionFieldList;
    private String scene;
}
