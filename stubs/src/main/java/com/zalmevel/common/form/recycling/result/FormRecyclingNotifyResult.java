// Stand-in for FormRecyclingNotifyResult of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.recycling.result;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FormRecyclingNotifyResult {
    public Object checkResult(boolean arg0) {
        return null;
    }
}
