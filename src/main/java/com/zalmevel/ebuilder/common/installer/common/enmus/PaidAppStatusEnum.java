/*
 * Enumerates paid-application states, each pairing a lowercase status key with a numeric code, a
 * label id and a Chinese message. getPaidStatusEnum maps a status string back to its constant by a
 * case-insensitive scan, and the setters rewrite fields on the shared constants.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

public enum PaidAppStatusEnum {

    /**
     * The key here is spelled "expir_date", so lookups must pass that exact spelling, letter case
     * aside.
     */
    EXPIRE_DATE("expir_date", 10001, 279403, "已到期"),

    OVER_USE_NUM("over_use_num", 10002, 279404, "人数超限"),

    NOT_PAID("not_paid", 10003, 279110, "未付费"),

    /**
     *
     * @deprecated 废弃
     */
    @Deprecated
    NOT_FOUND_APP("not_found_app", 10004, -1, "废弃"),

    NORMAL_USE("normal_use", 10005, 279112, "正常使用"),

    /**
     *
     * @deprecated 废弃
     */
    @Deprecated
    NOT_PAID_APP("not_paid_app", 10006, -1, "废弃"),

    ILLEGAL_LICENSE("illegal_license", 10007, 279111, "非法license第三方应用"),

    PC_OVER_USE_NUM("pc_over_use_num", 10008, 286650, "PC端人数超限"),

    APP_OVER_USE_NUM("app_over_use_num", 10009, 286651, "移动端人数超限"),

    PC_APP_OVER_USE_NUM("pc_app_over_use_num", 10010, 286652, "PC及移动端人数均超限"),

    EXPERIE_OVER_TIME("experie_over_time", 10011, 286658, "限时体验已到期");

    /**
     * 付费状态
     * */
    private String paidStatus;

    /**
     * 状态码
     * */
    private Integer code;

    /**
     * 消息提示内容
     * */
    private String msg;

    /**
     * 错误提示对应的标签id
     * */
    private Integer lableId;

    PaidAppStatusEnum() {}

    /**
     * The argument order puts the label id before the message, unlike the order in which the
     * fields are declared.
     */
    PaidAppStatusEnum(String paidStatus, Integer code, Integer lableId, String msg) {
        this.paidStatus = paidStatus;
        this.code = code;
        this.lableId = lableId;
        this.msg = msg;
    }

    public String getPaidStatus() {
        return paidStatus;
    }

    /**
     * Each constant is a single shared instance, so any setter changes the value every caller sees
     * for the rest of the run.
     */
    public void setPaidStatus(String paidStatus) {
        this.paidStatus = paidStatus;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getLableId() {
        return lableId;
    }

    public void setLableId(Integer lableId) {
        this.lableId = lableId;
    }

    /**
     * 根据paidStatus获取PaidAppStatusEnum
     * @param paidStatus 付费状态
     */
    public static PaidAppStatusEnum getPaidStatusEnum(String paidStatus) {
        // Scans in declaration order and returns the first constant whose key matches ignoring
        // case; a null or unknown input matches nothing and yields null, so callers must check the
        // result.
        for(PaidAppStatusEnum paidStatusEnum : PaidAppStatusEnum.values()) {
            if (paidStatusEnum.getPaidStatus().equalsIgnoreCase(paidStatus)) {
                return paidStatusEnum;
            }
        }
        return null;
    }
}
