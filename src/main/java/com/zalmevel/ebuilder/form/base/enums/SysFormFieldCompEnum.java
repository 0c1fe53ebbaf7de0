/*
 * Describes the system fields of a form, tying each to a component key, a numeric field id, a
 * value key, a Chinese name and an i18n label id. getCompEnumByIdNameKey resolves a constant from
 * any one of those three identifiers, and getShowName builds the localised display name on top of
 * that lookup.
 */
package com.zalmevel.ebuilder.form.base.enums;

import com.alibaba.druid.util.Utils;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * 表单创建系统字段组件类型
 * {@code 组件key 规则：
 *  以Sys开头，再加字段名称
 *   }
 *
 */
public enum SysFormFieldCompEnum {

    // 系统字段全选类型
    creator("SysFieldCreator", 2L, "creator", "创建者", 53927L),
    name("SysFieldName", 1L, "name", "标题", 56053L),
    createTime("SysFieldCreateTime", 3L, "createTime", "创建时间", 53868L),
    updateTime("SysFieldUpdateTime", 4L, "updateTime", "更新时间", 54277L),
    id("SysFieldDataId", 5L, "id", "数据id", 55955L),
    updater("SysFieldUpdater", 6L, "updater", "更新人", 135467L),
    dataStatus("SysFieldDataStatus", 8L, "dataStatus", "数据状态", 55956L),

    classification("SysFieldClassification", 15L, "classification", "密级", 128764L);

    /**
     * 全选字段组件类型key
     */
    private String fieldName;
    /**
     * 对应类型字段id
     */
    private Long fieldId;
    /**
     * 取值key
     */
    private String valueKey;
    /**
     * 显示多语言
     */
    private Long labelId;
    /**
     * 显示中文
     */
    private String showName;

    /**
     * Parameters take showName before labelId, unlike the field order, so a new constant must put
     * its Chinese text fourth and its label id fifth.
     */
    private SysFormFieldCompEnum(String fieldName, Long fieldId, String valueKey, String showName, Long labelId) {
        this.fieldName = fieldName;
        this.fieldId = fieldId;
        this.valueKey = valueKey;
        this.showName = showName;
        this.labelId = labelId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public String getValueKey() {
        return valueKey;
    }

    public String getShowName() {
        return showName;
    }

    public Long getLabelId() {
        return labelId;
    }

    /**
     * <p>根据字段名称、id、valueKey任意一个来获取SysFormFieldCompEnum <p/>
     */
    public static SysFormFieldCompEnum getCompEnumByIdNameKey(String idNameKey) {
        // Scans constants in declaration order and returns the first whose component key, field id
        // as text, or value key equals the input, or null when none matches. For example "2",
        // "SysFieldCreator" and "creator" all resolve to creator.
        SysFormFieldCompEnum compEnum = null;
        // 遍历，判断fieldName/fieldId/valueKey中是否存在一个，存在找到对应的SysFormFieldCompEnum
        for (SysFormFieldCompEnum fieldCompEnum : SysFormFieldCompEnum.values()) {
            // fieldId is turned into its string form first, so an id passed as text such as "15"
            // matches classification.
            if (Utils.equals(fieldCompEnum.getFieldName(), idNameKey)
                    || Utils.equals(Util.null2String(fieldCompEnum.fieldId), idNameKey)
                    || Utils.equals(fieldCompEnum.getValueKey(), idNameKey)) {
                compEnum = fieldCompEnum;
                break;
            }
        }
        return compEnum;
    }

    /**
     * 针对名称进行多语
     */
    public static String getShowName(String idNameKey) {
        // Returns an empty string, not null, when nothing matches; otherwise SystemEnv supplies
        // the label for labelId, with showName as the fallback text.
        String showName = "";
        SysFormFieldCompEnum compEnum = getCompEnumByIdNameKey(idNameKey);
        if (compEnum != null) {
            showName = SystemEnv.getHtmlLabelName(compEnum.getLabelId(), compEnum.getShowName());
        }
        return showName;
    }
}
