/*
 * Carries the filter flags read by EbFormFieldGetWithFilter.get; every Boolean defaults to false,
 * while objIds starts null and must be filled before that call.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.field.filter;

import java.util.List;

/**
 * Getters return the boxed Boolean as stored, so a null passed to any setter is unboxed later by
 * EbFormFieldGetWithFilter and throws there.
 */
public class FieldFilterParam {
    // 所有的objId（可能是主表，细节表）
    private List<Long> objIds;
    // 是否需要获取系统字段
    private Boolean needSystem = false;
    // 是否需要第三方字段，为false时剔除第三方字段
    private Boolean needThirdPart = false;
    // 是否需要获取明细字段
    private Boolean needDetail = false;
    // 只需要单人类型字段，系统字段仅返回id为2和6的字段
    private Boolean singleEmployee = false;

    public List<Long> getObjIds() {
        return objIds;
    }

    /**
     * A null or empty list is rejected by EbFormFieldGetWithFilter with AppException.
     */
    public void setObjIds(List<Long> objIds) {
        this.objIds = objIds;
    }

    public Boolean getNeedSystem() {
        return needSystem;
    }

    public void setNeedSystem(Boolean needSystem) {
        this.needSystem = needSystem;
    }

    public Boolean getNeedDetail() {
        return needDetail;
    }

    public void setNeedDetail(Boolean needDetail) {
        this.needDetail = needDetail;
    }

    public Boolean getSingleEmployee() {
        return singleEmployee;
    }

    public void setSingleEmployee(Boolean singleEmployee) {
        this.singleEmployee = singleEmployee;
    }

    public Boolean getNeedThirdPart() {
        return needThirdPart;
    }

    public void setNeedThirdPart(Boolean needThirdPart) {
        this.needThirdPart = needThirdPart;
    }
}
