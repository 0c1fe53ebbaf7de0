/*
 * Holds switches for condition-expression handling, bound by Spring Boot from properties under
 * ebuilderform.condition. Unlike the neighbouring classes, this prefix has no weaver. lead. Each
 * field starts with an in-code default, and ignoreInvalidFields keeps that default when a
 * configured value cannot convert. The class only stores the flags; callers read and apply them.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description: 条件表达式的配置
 **/
@ConfigurationProperties(prefix = "ebuilderform.condition", ignoreInvalidFields = true)
public class EbuilderConditionConfig {

    /**
     * 是否重新组装分享带来的条件组
     */
    private boolean reassembleShareCondition = true;

    /**
     * 是否启用表达式
     */
    private boolean enableCondition = true;

    /**
     * 是否限制条件组个数
     */
    private boolean limitConditionSize = false;

    /**
     * 限制条件组个数
     */
    private Integer maxCondtionSize = 5;

    /**
     * 是否开启条件组过滤
     */
    private boolean enableNewGroupFilter = true;

    /**
     * 是否强转对比
     */
    private boolean needCast = false;

    /**
     * 是否去除子查询
     */
    private boolean removeSubQuery = true;

    public boolean isReassembleShareCondition() {
        return reassembleShareCondition;
    }

    public void setReassembleShareCondition(boolean reassembleShareCondition) {
        this.reassembleShareCondition = reassembleShareCondition;
    }

    public boolean isEnableCondition() {
        return enableCondition;
    }

    public void setEnableCondition(boolean enableCondition) {
        this.enableCondition = enableCondition;
    }

    /**
     * The class does not tie this switch to maxCondtionSize, so whether the cap of 5 is enforced
     * depends on how callers combine the two.
     */
    public boolean isLimitConditionSize() {
        return limitConditionSize;
    }

    public void setLimitConditionSize(boolean limitConditionSize) {
        this.limitConditionSize = limitConditionSize;
    }

    /**
     * The value is a boxed Integer, so unboxing it after setMaxCondtionSize(null) throws a
     * NullPointerException.
     */
    public Integer getMaxCondtionSize() {
        return maxCondtionSize;
    }

    public void setMaxCondtionSize(Integer maxCondtionSize) {
        this.maxCondtionSize = maxCondtionSize;
    }

    public boolean isEnableNewGroupFilter() {
        return enableNewGroupFilter;
    }

    public void setEnableNewGroupFilter(boolean enableNewGroupFilter) {
        this.enableNewGroupFilter = enableNewGroupFilter;
    }

    /**
     * This flag and removeSubQuery use get-prefixed boolean getters, unlike the is-prefixed ones
     * above, so callers must use getNeedCast and getRemoveSubQuery.
     */
    public boolean getNeedCast() {
        return needCast;
    }

    public void setNeedCast(boolean needCast) {
        this.needCast = needCast;
    }

    public boolean getRemoveSubQuery() {
        return removeSubQuery;
    }

    public void setRemoveSubQuery(boolean removeSubQuery) {
        this.removeSubQuery = removeSubQuery;
    }
}
