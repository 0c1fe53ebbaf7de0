// Stand-in for ReflectionUtils of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.util;


public class ReflectionUtils {
    public static void setFieldValue(T arg0, String arg1, String arg2) {
        
    }
    public static Object getFieldValue(T arg0, String arg1) {
        return null;
    }
}
