/*
 * Declares bean properties for a business id, an executing bean name and a group, each readable
 * and writable.
 */
package com.zalmevel.ebuilder.form.base.config;

public interface IDataAdviceBean {
    public String getBusinessId();

    public void setBusinessId(String businessId);

    /**
     * 执行BeanName
     */
    public String getBeanName();

    public void setBeanName(String beanName);

    /**
     * 分组
     */
    public String getGroup();

    public void setGroup(String group);
}
