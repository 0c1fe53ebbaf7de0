// Stand-in for DataUpdatePolicy of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.enums;

public enum DataUpdatePolicy {
    ADD, ALL, FIRST, ZERO;
}
