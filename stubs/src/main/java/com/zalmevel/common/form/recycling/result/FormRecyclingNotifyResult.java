// Stand-in for FormRecyclingNotifyResult of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.recycling.result;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A module's answer to "may this form's table be reclaimed": yes or no, and why not. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FormRecyclingNotifyResult {
    private boolean checkResult;
    private String checkMsg;
}
