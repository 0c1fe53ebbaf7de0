// Stand-in for FormTableType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.enums;

public enum FormTableType {
    MAIN, SUBSIDIARY;
}
