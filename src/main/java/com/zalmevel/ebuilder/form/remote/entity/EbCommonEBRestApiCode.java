/*
 * REST API error codes, each pairing a numeric code with a label id and a default Chinese message,
 * here for an illegal request method and a parameter error. Each constant is a single shared
 * instance, so a setter call changes the value for every user of it.
 */
package com.zalmevel.ebuilder.form.remote.entity;

public enum EbCommonEBRestApiCode {
    REQUEST_ERR(100000, 190058l, "非法的请求方式"),
    PARAM_ERR(100001, 190059l, "参数错误");

    private long labelid;
    private int code;
    private String desc;
    //如果在这个Enum有对应的LabelId字段，可以使用这个构造方法
    EbCommonEBRestApiCode(int code, long labelid, String desc) {
        this.labelid = labelid;
        this.code = code;
        this.desc = desc;
    }

    /**
     * Leaves labelid at 0; neither declared constant uses this constructor.
     */
    EbCommonEBRestApiCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
    public long getLabelid() {
        return labelid;
    }

    public void setLabelid(long labelid) {
        this.labelid = labelid;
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
}
