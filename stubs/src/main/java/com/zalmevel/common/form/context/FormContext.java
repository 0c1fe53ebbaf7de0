// Stand-in for FormContext of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.context;

public class FormContext {
    public static Object get(Long arg0) {
        return null;
    }
}
