// Stand-in for EteamsIdClientTypeEnum of the basic common library (not in this repository); members as the parts use them.
package com.zalmevel.basic.common.enums;

public enum EteamsIdClientTypeEnum {
    APP;
}
