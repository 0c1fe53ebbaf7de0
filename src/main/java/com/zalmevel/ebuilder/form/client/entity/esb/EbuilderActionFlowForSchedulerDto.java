/*
 * Describes a scheduled trigger rule: the application it belongs to, the action it runs, whether
 * it is enabled, and when it fires. The timing fields work together: triggerway picks fixed or
 * cyclic firing, and triggertype picks day, week or month granularity. Weeks, months, days and
 * timespot give the concrete points, while triggerexpression and triggercycletime describe the
 * cycle. Every code is a boxed Integer, so an unset rule reads null rather than 0.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import java.io.Serializable;

/***
 * 自动化触发-定时器-触发规则
 */
public class EbuilderActionFlowForSchedulerDto implements Serializable {

    /**
     * 流程集合id
     * **/
    private String applicationId;
    /**
     * 	esb自动化触发动作执行
     * **/
    private EbuilderActionDto ebuilderAction;
    /**
     * 	0：不启用，1：启用
     * **/
    private Integer enable;
    /**
     * 	0：触发方式-固定 1：触发方式-循环
     * **/
    private Integer triggerway;
    /**
     * 	0：按天触发 1：按周触发 2：按月触发
     * **/
    private Integer triggertype;
    /**
     * 	周期表达式
     * **/
    private String triggerexpression;
    /**
     * 	循环周期
     * **/
    private Integer triggercycletime;
    /**
     * 	按周触发的周时设置
     * **/
    private String weeks;
    /**
     * 	按月触发的月时设置
     * **/
    private String months;
    /**
     * 	按月触发的天时设置
     * **/
    private String days;
    /**
     * 	时间点
     * **/
    private String timespot;
    /**
     * 	名称
     * **/
    private String actionName;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public EbuilderActionDto getEbuilderAction() {
        return ebuilderAction;
    }

    public void setEbuilderAction(EbuilderActionDto ebuilderAction) {
        this.ebuilderAction = ebuilderAction;
    }

    /**
     * May return null when never set, which is neither of the two documented codes; unboxing that
     * to int throws NullPointerException.
     */
    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getTriggerway() {
        return triggerway;
    }

    public void setTriggerway(Integer triggerway) {
        this.triggerway = triggerway;
    }

    public Integer getTriggertype() {
        return triggertype;
    }

    public void setTriggertype(Integer triggertype) {
        this.triggertype = triggertype;
    }

    public String getTriggerexpression() {
        return triggerexpression;
    }

    public void setTriggerexpression(String triggerexpression) {
        this.triggerexpression = triggerexpression;
    }

    /**
     * Carried as a bare count; no unit is stored alongside it here.
     */
    public Integer getTriggercycletime() {
        return triggercycletime;
    }

    public void setTriggercycletime(Integer triggercycletime) {
        this.triggercycletime = triggercycletime;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    /**
     * Kept as raw strings; any list format inside weeks, months or days is left to the code that
     * reads them.
     */
    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getTimespot() {
        return timespot;
    }

    public void setTimespot(String timespot) {
        this.timespot = timespot;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
