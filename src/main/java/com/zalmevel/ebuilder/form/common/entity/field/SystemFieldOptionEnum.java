/*
 * Maps each selectable value of three system fields to a display name and a label ID, keyed by the
 * pair of field ID and option ID. getFieldById finds the constant, and getI18Name translates it
 * through SystemEnv, falling back to the stored option name.
 */
package com.zalmevel.ebuilder.form.common.entity.field;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;

import java.io.Serializable;

/**
 * @Description 系统字段选项枚举
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SystemFieldOptionEnum implements Serializable {
    /**
     * The fieldId values 8, 9 and 14 equal the fieldId of data_status, flow_status and
     * data_read_status in SystemFieldEnum. Option IDs restart from 0 within each field, so only
     * the pair is unique, e.g. option 0 exists under 8, 9 and 14.
     */
    DRAFT(8L, 0L, "暂存", 55840L),
    SUBMIT(8L, 1L, "提交", 63700L),
    READ(14L, 0L, "已读", 151771L),
    UNREAD(14L, 1L, "未读", 151772L),
    FEEDBACK(14L, 2L, "反馈", 94491L),
    FLOW_STATUS_DRAFT(9L, 0L, "草稿", 93078l),
    FLOW_STATUS_APPROVAL(9L, 1L, "审批中", 54777l),
    FLOW_STATUS_REJECT(9L, 2L, "已退回", 93086l),
    FLOW_STATUS_NORMAL_ARCHIVE(9L, 3L, "正常归档", 93087l),
    FLOW_STATUS_MANDATORY_ARCHIVE(9L, 4L, "强制归档", 93088l),
    FLOW_STATUS_OUT_OF_DATE(9L, 5L, "已作废", 93089l),
    FLOW_STATUS_PENDING_APPROVE(9L, 6L, "待提交", 93090l);

    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long optionId;

    private String optionName;

    private Long labelId;

    SystemFieldOptionEnum(Long fieldId, Long optionId, String optionName, Long labelId) {
        this.fieldId = fieldId;
        this.optionName = optionName;
        this.optionId = optionId;
        this.labelId = labelId;
    }

    /**
     * 查询系统字段
     * @param fieldId 字段id
     * @param optionId 选项值
     * @return SystemFieldOptionEnum
     */
    public static SystemFieldOptionEnum getFieldById(String fieldId, String optionId) {
        for (SystemFieldOptionEnum systemField : SystemFieldOptionEnum.values()) {
            // Both parts must match as exact decimal text, e.g. ("9", "3") returns
            // FLOW_STATUS_NORMAL_ARCHIVE, while "09" or a null argument matches nothing and yields
            // null.
            if(systemField.fieldId.toString().equals(fieldId) && systemField.optionId.toString().equals(optionId)){
                return systemField;
            }
        }
        return null;
    }


    /**
     * 获取字段国际化
     * @param fieldId 字段id
     * @param optionId 选项值
     */
    public static String getI18Name(String fieldId, String optionId, Long employeeId, String tenantKey) {
        SystemFieldOptionEnum systemField = getFieldById(fieldId, optionId);
        if (systemField != null) {
            String defaultDesc = systemField.getOptionName();
            // The employee's language is used when employeeId is given, otherwise 7. There is no
            // shortcut for the default language, and any exception from SystemEnv returns the
            // stored option name.
            int languageid = 7;
            if (employeeId != null) {
                languageid = I18nLanguageUtil.getLangId(employeeId);
            }
            try {
                return SystemEnv.getHtmlLabelName(systemField.getLabelId(), languageid, tenantKey, defaultDesc);
            } catch (Exception e) {
                return defaultDesc;
            }
        }
        return null;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public Long getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public Long getLabelId() {
        return labelId;
    }
}
