/*
 * Defines two save states of a record, draft and submitted, each with an int code, a fallback
 * description and a label id that SystemEnv uses to fetch display text. Because of @JsonFormat
 * with the OBJECT shape, Jackson writes each constant as an object built from its getters (code,
 * desc, labelId) instead of its bare name.
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 数据状态枚举
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DataStatusEnum implements Serializable {

    DRAFT(0, "暂存", 55840),
    SUBMIT(1, "提交", 63700);

    private int code;
    private String desc;
    private long labelId;

    /**
     * Checks values() one by one; an unknown code such as 2 returns null instead of throwing.
     */
    public static DataStatusEnum getDataStauts(int code) {
        for (DataStatusEnum dataStatus : values()) {
            if (dataStatus.getCode() == code) {
                return dataStatus;
            }
        }
        return null;
    }

    /**
     * Returns null when the code is unknown, so callers must check before showing the result.
     */
    public static String getI18Desc(int code) {
        DataStatusEnum dataStauts = getDataStauts(code);
        return dataStauts != null?SystemEnv.getHtmlLabelName(dataStauts.getLabelId(), dataStauts.getDesc()):null;
    }

    /**
     * Produces one SimpleItem per constant in declaration order: key "0" for DRAFT, then key "1"
     * for SUBMIT, each with its localized text.
     */
    public static List<SimpleItem> getDataStatusItemList() {
        List<SimpleItem> dataStatusList = Lists.newArrayListWithExpectedSize(values().length);
        for (DataStatusEnum dataStatus : values()) {
            int code = dataStatus.getCode();
            dataStatusList.add(new SimpleItem(StringUtils.toString(code), getI18Desc(code)));
        }
        return dataStatusList;
    }

    DataStatusEnum() {
    }

    DataStatusEnum(int code, String desc, long labelId) {
        this.code = code;
        this.desc = desc;
        this.labelId = labelId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }
}
