// Stand-in for MarkFieldUtils of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntity;

public class MarkFieldUtils {
    public MarkSdkFieldValueEntity dealMarkFieldToTop(MarkSdkFieldValueEntity arg0) {
        return null;
    }
}
