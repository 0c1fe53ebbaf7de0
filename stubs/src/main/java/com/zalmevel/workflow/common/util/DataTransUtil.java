// Stand-in for DataTransUtil of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.util;

public class DataTransUtil {
    public static String null2String(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
