/*
 * Three plain rollback data-store operation constants, with no fields or behaviour.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

public enum RollBackDataStoreMethodEnum {

    SAVE_INFO,
    SAVE_DETAIL,
    UPDATE_ROLLBACK_STATUS;
}
