// Stand-in for MarkAbbrUtils of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

public class MarkAbbrUtils {
    public String parseDeptCodeByIds(Object arg0) {
        return null;
    }
    public String parseSubCodeByIds(Object arg0) {
        return null;
    }
}
