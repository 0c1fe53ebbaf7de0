/*
 * Lists error codes for refused submissions of externally linked data, each with a string code, a
 * Chinese default text and an i18n label id. The two localising getDesc overloads resolve the
 * employee's language id and ask SystemEnv for the label in that language and tenant, passing the
 * stored Chinese text as fallback.
 */
package com.zalmevel.ebuilder.form.base.enums;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 *  关联外部数据提交 业务错误码
 */
public enum DistributeEnum {
    CLOSED("closed", "已关闭", 190444L),
    OUTNUMBER("outnumber", "超出收集上限",  190445L),
    NORIGHT("noright", "无权限", 190312L),
    EVERYONCE("everyonce", "每人只能填写一次", 190446L),
    OUTDATE("outdate", "过期",190447L);

    private String code;
    private String desc;
    private Long labelid;

    DistributeEnum(String code, String desc, Long labelid) {
        this.code = code;
        this.desc = desc;
        this.labelid = labelid;
    }

    public String getCode() {
        return code;
    }

    /**
     * Enum constants are shared across the JVM, so a change made through this setter or setDesc is
     * seen by every later caller of that constant.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public String getDesc(Long employeeId,String tenantKey) {
        int languageid = I18nLanguageUtil.getLangId(employeeId);
        return SystemEnv.getHtmlLabelName(getLabelid(), languageid,tenantKey, getDesc());
    }

    /**
     * Same lookup as the id-and-tenant overload, but takes both values from the employee, so a
     * null user throws NullPointerException.
     */
    public String getDesc(SimpleEmployee user) {
        int languageid = I18nLanguageUtil.getLangId(user.getEmployeeId());
        return SystemEnv.getHtmlLabelName(getLabelid(), languageid, user.getTenantKey(), getDesc());
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getLabelid() {
        return labelid;
    }

}
