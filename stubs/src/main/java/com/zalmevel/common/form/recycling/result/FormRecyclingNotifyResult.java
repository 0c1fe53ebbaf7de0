// Stand-in for FormRecyclingNotifyResult of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.recycling.result;

public class FormRecyclingNotifyResult {
    public static FormRecyclingNotifyResult builder() {
        return null;
    }
}
