/*
 * Resolves a transfer mode string to a constant by case-insensitive name, so all_mq gives ALL_MQ,
 * while null or unknown strings give BIG_DATA_BY_FILE.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import java.util.Objects;

public enum DataTransferEnum {
    ALL_MQ, BIG_DATA_BY_FILE, BIG_DATA_BY_DB;

    public static DataTransferEnum get(String mode){
        if (Objects.isNull(mode)) {
            return BIG_DATA_BY_FILE;
        }
        for (DataTransferEnum value : DataTransferEnum.values()) {
            if (value.name().equalsIgnoreCase(mode)) {
                return value;
            }
        }
        return BIG_DATA_BY_FILE;
    }
}
