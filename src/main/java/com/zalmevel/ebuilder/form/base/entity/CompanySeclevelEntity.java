/*
 * Holds a field's decentralization settings, namely whether it may be split by main/subsidiary
 * company and by security level, a default HrmSeclevelRange and a flag that disables its values.
 * It is set through plain setters and has no logic.
 */
package com.zalmevel.ebuilder.form.base.entity;

import com.zalmevel.common.hrm.domain.seclevel.HrmSeclevelRange;

/**
 * 主子公司和密级可以分权的字段
 *
 */
public class CompanySeclevelEntity {
    // 是否支持主子公司分权
    private boolean supportCompany;

    // 是否支持密级分权
    private boolean supportSeclevel;

    // 默认分权类型
    private HrmSeclevelRange defaultRange;

    // 字段上取值是否禁用
    private boolean disableAll;

    public boolean isSupportCompany() {
        return supportCompany;
    }

    public void setSupportCompany(boolean supportCompany) {
        this.supportCompany = supportCompany;
    }

    public boolean isSupportSeclevel() {
        return supportSeclevel;
    }

    public void setSupportSeclevel(boolean supportSeclevel) {
        this.supportSeclevel = supportSeclevel;
    }

    /**
     * Null until setDefaultRange is called, while the three boolean flags start as false.
     */
    public HrmSeclevelRange getDefaultRange() {
        return defaultRange;
    }

    public void setDefaultRange(HrmSeclevelRange defaultRange) {
        this.defaultRange = defaultRange;
    }

    public boolean isDisableAll() {
        return disableAll;
    }

    public void setDisableAll(boolean disableAll) {
        this.disableAll = disableAll;
    }
}
