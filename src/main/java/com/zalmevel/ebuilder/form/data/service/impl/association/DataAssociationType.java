/*
 * Lists the kinds of data association, each carrying a multilingual label id, a stored description
 * and a flag for whether permissions can be set; both current constants allow them. The getDesc
 * overloads look up the label in the employee's language for a tenant, passing the stored
 * description along with it.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public enum DataAssociationType {
    associationMatter(275122, "关联事项", true),
    approvalRecord(285470, "审批记录", true);

    /**
     * 多语言标签id
     */
    private long labelid;
    /**
     * 描述:备注
     */
    private String desc;

    /**
     * 是否可以设置权限
     */
    private boolean canSetPermission = false;

    DataAssociationType(long labelid, String desc, boolean canSetPermission) {
        this.desc = desc;
        this.labelid = labelid;
        this.canSetPermission = canSetPermission;
    }

    public long getLabelid() {
        return labelid;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isCanSetPermission() {
        return canSetPermission;
    }

    public String getDesc(Long employeeId, String tenantKey) {
        // employeeId must be non-null, since longValue is called on it. The language comes from
        // the employee, and the tenant comes from the argument.
        int languageid = I18nLanguageUtil.getLangId(employeeId.longValue());
        return SystemEnv.getHtmlLabelName(getLabelid(), languageid, tenantKey, getDesc());
    }

    public String getDesc(SimpleEmployee user) {
        // Performs the same lookup, with both the employee id and the tenant taken from the user.
        int languageid = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
        return SystemEnv.getHtmlLabelName(getLabelid(), languageid, user.getTenantKey(), getDesc());
    }
}
