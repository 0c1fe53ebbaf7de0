// Stand-in for EncryptFieldConfig of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.entity;

import lombok.Data;
import java.util.Date;

@Data
public class EncryptFieldConfig {
    private Long creator;
    private String tenantKey;
    private Date createTime;
    private String mouldCode;
    private String itemCode;
    private String fieldLabel;
    private Boolean isEncryptDisabled;
    private Boolean desensitization;
    private String fieldName;
    private Boolean isEncrypt;
    private String fieldLabelName;
    private Boolean secondAuth;
    private String dataType;
    private String dataTableName;
    private String tableName;
    private String id;
    private Boolean isPrivacyField;
}
