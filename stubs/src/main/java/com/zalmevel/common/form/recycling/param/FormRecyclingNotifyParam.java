// Stand-in for FormRecyclingNotifyParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.recycling.param;

import lombok.Data;

@Data
public class FormRecyclingNotifyParam {
    private Long formId;
}
