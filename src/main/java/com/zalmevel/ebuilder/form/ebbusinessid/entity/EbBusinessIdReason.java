/*
 * Lists why a business ID path could not be resolved. Each constant pairs a reason text with a
 * suggested remedy, and each text has its own numeric label ID.
 */
package com.zalmevel.ebuilder.form.ebbusinessid.entity;

/**
 * 未找到原因
 */
public enum EbBusinessIdReason {
    /**
     * 接口不存在
     */
    INTERFACE_NOT_FOUND(190701L, "接口不存在", 218311L, "检查dubbo配置文件中接口名称"),
    /**
     * 解析类不存在
     */
    PARSING_CLASS_NOT_FOUND(190704L, "解析类不存在", 218312L, "补充业务ID解析类"),
    /**
     * 方法不存在
     */
    PARSING_METHOD_NOT_FOUND(190707L, "方法不存在", 218313L, "补充业务ID解析方法"),
    ;


    EbBusinessIdReason(long labelid, String reason, long suggestLabelid, String suggest) {
        this.reason = reason;
        this.suggest = suggest;
        this.labelid = labelid;
        this.suggestLabelid = suggestLabelid;
    }

    /**
     * This constructor leaves both label IDs at the long default of zero.
     */
    EbBusinessIdReason(String reason, String suggest) {
        this.reason = reason;
        this.suggest = suggest;
    }

    long labelid;
    long suggestLabelid;

    public long getLabelid() {
        return labelid;
    }

    /**
     * These setters change the single shared enum constant, so the new value is seen everywhere
     * that constant is used.
     */
    public void setLabelid(long labelid) {
        this.labelid = labelid;
    }

    public long getSuggestLabelid() {
        return suggestLabelid;
    }

    public void setSuggestLabelid(long suggestLabelid) {
        this.suggestLabelid = suggestLabelid;
    }

    /**
     * These fields have no getters and are read directly by EbBusinessIdPathVO, which is in the
     * same package.
     */
    String reason;
    String suggest;

}
