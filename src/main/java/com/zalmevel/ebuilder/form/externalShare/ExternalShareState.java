/*
 * Lists the outcomes of a visit to an external share. Each constant pairs a short code with a
 * localized message, using the second argument as fallback text. The messages are looked up once,
 * when the enum class is first initialized.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * 外部分享访问状态
 *
 */
public enum ExternalShareState {
    SUCCESS("success", SystemEnv.getHtmlLabelName(151173L, "成功！")),
    OUT_DATE("outdate", SystemEnv.getHtmlLabelName(190447L, "过期")),
    CLOSED("closed", SystemEnv.getHtmlLabelName(190444L, "已关闭")),
    NO_RIGHT("noright", SystemEnv.getHtmlLabelName(190312L, "无权限")),
    PASSWORD_VERIFY_FAILED("passwordVerifyFailed", SystemEnv.getHtmlLabelName(151174L, "密码验证失败，请重新输入密码！")),
    WECHAT_ONLY("wechatOnly", SystemEnv.getHtmlLabelName(151179L, "该分享只能在微信端查看！"));


    private String code;
    private String desc;

    ExternalShareState(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so these setters change the code or text for
     * every user of the constant.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
