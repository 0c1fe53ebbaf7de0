// Stand-in for the data-security server's service (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

import com.zalmevel.datasecurity.dto.encrypt.TransDesensitizationData;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.entity.EncryptMouldConfig;
import com.zalmevel.datasecurity.entity.EncryptShare;
import com.zalmevel.datasecurity.enums.TransDesensitizationType;

import java.util.List;

/** Data-security service: encryption settings, encryption and desensitization (masking) of values. */
public interface EncryptCommonService {
    String getEncryptDesensitizationValue(String value);

    /** Whether encryption is on for a module (mould) of a tenant, and whether encrypted data may be shared. */
    EncryptMouldConfig getEncryptMouldConfig(String mouldCode, String tenantKey);

    /** The encryption settings of the fields (by id) stored in a table column. */
    List<EncryptFieldConfig> getEncryptFieldConfig4Bill(String tableName, String columnName, List<String> fieldIds, String tenantKey);

    String encrypt(String tableName, String columnName, String fieldId, String value, String tenantKey);

    String decrypt(String tableName, String columnName, String fieldId, String value, String tenantKey);

    /** The value as a field with the settings shows it to those who may not see it. */
    String transDesensitizationValue(EncryptFieldConfig config, String value);

    /** Whether a share (its serial id) lets its target see encrypted data. */
    boolean checkEncryptShare(EncryptShare encryptShare);

    /** Masks the values of each item with its field's settings. */
    List<TransDesensitizationData> batchTransData(List<TransDesensitizationData> data, String tenantKey, Long employeeId, TransDesensitizationType type);
}
