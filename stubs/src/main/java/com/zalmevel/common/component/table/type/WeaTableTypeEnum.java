// Stand-in for WeaTableTypeEnum of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.table.type;

public enum WeaTableTypeEnum {
    CHECKBOX, NONE;
}
