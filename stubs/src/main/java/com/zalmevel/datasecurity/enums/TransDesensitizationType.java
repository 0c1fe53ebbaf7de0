// Stand-in for TransDesensitizationType of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.enums;

public enum TransDesensitizationType {
    ASTERISK_STR;
}
