/*
 * Four bare constants pairing PREPARED or SPLIT_JOINT with ONE or LIST.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

public enum ExecuteSqlTypeEnum {
    PREPARED_ONE, PREPARED_LIST, SPLIT_JOINT_ONE, SPLIT_JOINT_LIST;
}
