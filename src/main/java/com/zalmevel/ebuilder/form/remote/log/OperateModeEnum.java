/*
 * Enumerates the modes under which a remote operation is logged, each holding a label id, a short
 * string code from "1" to "5" and a description string; getDesc goes through
 * SystemEnv.getHtmlLabelName rather than returning desc directly.
 */
package com.zalmevel.ebuilder.form.remote.log;

import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * <pre>
 * 操作类型
 * </pre>
 */
public enum OperateModeEnum {
    /**
     * 远程rpc接口
     */
    REMOTE(211950, "1", "rpc接口"),

    /**
     * openApi通用接口
     */
    GENERAL(211951, "2", "openApi通用接口"),

    /**
     * openApi自定义接口
     */
    CUS(211952, "3", "openApi自定义"),

    /**
     * openApi自定义接口后台配置
     */
    CUS_CFG(211953, "4", "openApi自定义接口后台配置"),

    /**
     * 小e数据保存
     */
    ESCENE_DATA(211954, "5", "小e数据保存");

    private long labelId;
    private String code;
    private String desc;

    public long getLabelId() {
        return labelId;
    }

    /**
     * Enum constants are single shared instances, so this setter and the other two change the
     * value every caller sees for that constant.
     */
    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    OperateModeEnum() {
    }

    OperateModeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    OperateModeEnum(long labelId, String code, String desc) {
        this.labelId = labelId;
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        // Returns whatever SystemEnv.getHtmlLabelName yields for labelId and desc, e.g. 211951 and
        // "openApi通用接口" for GENERAL; setDesc only changes the second argument.
        return SystemEnv.getHtmlLabelName(labelId, desc);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
