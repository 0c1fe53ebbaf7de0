/*
 * Enumerates three read states of a record, each with an int code, a fallback name and a label id
 * that SystemEnv uses to fetch display text. Lookup by code walks values() in turn and gives null
 * when no constant matches. The list builder turns every constant into a SimpleItem of code string
 * and localized text, in declaration order, for selection lists.
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 数据已读未读状态
 */
public enum DataReadStatusEnum implements Serializable {

    READ(0, "已读", 151771),
    UNREAD(1, "未读", 151772),
    FEEDBACK(2, "反馈", 94491);

    private int code;
    private String name;
    private long labelId;

    /**
     * Returns null instead of throwing when no constant has the code, e.g. 5, so callers must
     * check for null.
     */
    public static DataReadStatusEnum getDataReadStatus(int code) {
        for (DataReadStatusEnum dataReadStatusEnum : values()) {
            if (dataReadStatusEnum.getCode() == code) {
                return dataReadStatusEnum;
            }
        }
        return null;
    }

    /**
     * An unknown code yields null instead of a label; otherwise the call passes the constant's
     * label id together with its stored name.
     */
    public static String getI18Desc(int code) {
        DataReadStatusEnum dataReadStatus = getDataReadStatus(code);
        return dataReadStatus != null ? SystemEnv.getHtmlLabelName(dataReadStatus.getLabelId(), dataReadStatus.getName()) : null;
    }
    
    public String getI18ShowName() {
        return SystemEnv.getHtmlLabelName(this.labelId,this.name);
    }

    /**
     * Builds three items, e.g. UNREAD becomes key "1" with its localized text, in the order the
     * constants are declared.
     */
    public static List<SimpleItem> getDataReadStatusList() {
        List<SimpleItem> dataReadStatusList = Lists.newArrayListWithExpectedSize(values().length);
        for (DataReadStatusEnum dataReadStatus : values()) {
            int code = dataReadStatus.getCode();
            dataReadStatusList.add(new SimpleItem(StringUtils.toString(code), getI18Desc(code)));
        }
        return dataReadStatusList;
    }

    DataReadStatusEnum() {
    }

    DataReadStatusEnum(int code, String name, long labelId) {
        this.code = code;
        this.name = name;
        this.labelId = labelId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }
}
