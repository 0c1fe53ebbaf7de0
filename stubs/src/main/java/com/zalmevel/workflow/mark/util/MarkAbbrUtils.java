// Stand-in for MarkAbbrUtils of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntity;

public class MarkAbbrUtils {
    public String parseDeptCodeByIds(Object arg0) {
        return null;
    }
    public String parseSubCodeByIds(Object arg0) {
        return null;
    }
    public String parseMutiCheck(Long arg0, Long arg1, MarkSdkFieldValueEntity arg2, WeaUser arg3) {
        return null;
    }
    public String parseMutiDept(Long arg0, Long arg1, MarkSdkFieldValueEntity arg2, WeaUser arg3) {
        return null;
    }
    public String parseMutiSubCom(Long arg0, int arg1, Long arg2, MarkSdkFieldValueEntity arg3, WeaUser arg4) {
        return null;
    }
}
