/*
 * Fixed set of display units for data-set fields, each pairing a string id, a label id and a
 * localized description. getShowUnitEnum maps a stored id back to its constant, and getDesc
 * resolves the label again on each call.
 */
package com.zalmevel.ebuilder.form.view.list.enums;

import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * @description: 数据集合字段展示枚举
 **/

public enum  EbCommonShowUnitEnum {

    /**
     * desc is resolved once, when the enum class loads, with the given text passed as the second
     * argument.
     */
    TEN_THOUSAND("tenThousand", 55445L, SystemEnv.getHtmlLabelName(55445L,"万")),
    HUNDRED_MILLION("hundredMillion", 55446L, SystemEnv.getHtmlLabelName(55446L,"亿")),
    K("thousand",148452L,SystemEnv.getHtmlLabelName(148452L,"K")),
    M("million",236311L,SystemEnv.getHtmlLabelName(236311L,"M")),
    B("billion",236312L,SystemEnv.getHtmlLabelName(236312L,"B")),
    GRAM("gram", 55448L, SystemEnv.getHtmlLabelName(55448L,"克")),
    KILOGRAM("kilogram", 55449L, SystemEnv.getHtmlLabelName(55449L,"千克")),
    CUSTOM("custom",208690L,SystemEnv.getHtmlLabelName(208690L,"自定义")),
    TON("ton", 55450L, SystemEnv.getHtmlLabelName(55450L,"吨"));


    private String id;

    private Long labelId;

    private String desc;

    EbCommonShowUnitEnum(String id,Long labelId, String desc) {
        this.id = id;
        this.labelId = labelId;
        this.desc = desc;
    }


    public String getId() {
        return id;
    }

    /**
     * Setters change the single shared constant, so a change is seen by every caller that uses
     * that constant.
     */
    public void setId(String id) {
        this.id = id;
    }

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    /**
     * 只有获取描述才是国际化的
     */
    public String getDesc() {
        return SystemEnv.getHtmlLabelName(labelId.longValue(), desc);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Compares ids ignoring case, so "TON" or "Ton" returns TON; a null or unknown id returns
     * null.
     */
    public static EbCommonShowUnitEnum getShowUnitEnum (String id) {
        for (EbCommonShowUnitEnum showUnitEnum : EbCommonShowUnitEnum.values()) {
            if (showUnitEnum.getId().equalsIgnoreCase(id)) {
                return showUnitEnum;
            }
        }
        return null;
    }



}
