/*
 * Describes an event trigger bound to an application and an object: the set of triggering events,
 * a condition string, the trigger type, the operator and an enable flag. Two ids are Longs written
 * as JSON strings, while appId and objId are already Strings. Both non-empty constructors fill the
 * identifying fields, and the seven-argument one also fills the events, condition and operator.
 * The names and triggerType stay null unless they are set later.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.esb.enums.TriggeringEventEnum;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;

import java.io.Serializable;
import java.util.Set;

/***
 * 触发事件
 */
public class EbuilderESBEventDto implements Serializable {

    /**
     * ToStringSerializer makes Jackson emit this id as text, so 42 becomes "42" and ids above 2^53
     * stay exact in JavaScript clients; applicationId below gets the same treatment.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long applicationId;

    private String appId;

    private String appName;

    private String objId;

    private String objName;

    /**
     * Held as given, so it may be null or empty; by the Set contract it holds no duplicate events.
     */
    private Set<TriggeringEventEnum> triggeringEvent;

    /**
     * 条件设置esb产生的字段
     */
    private String conditionStr;

    /**
     * A free-form string; this class defines no set of values for it.
     */
    private String triggerType;

    private EBSimpleEmployee operator;

    private Boolean enableFlag;

    public EbuilderESBEventDto() {
    }

    /**
     * Leaves triggering events, condition, operator, names and enableFlag null.
     */
    public EbuilderESBEventDto(Long id, Long applicationId, String appId, String objId) {
        this.id = id;
        this.applicationId = applicationId;
        this.appId = appId;
        this.objId = objId;
    }

    /**
     * Stores the set and operator references directly, so later changes to the caller's set show
     * up here.
     */
    public EbuilderESBEventDto(Long id, Long applicationId, String appId, String objId, Set<TriggeringEventEnum> triggeringEvent, String conditionStr, EBSimpleEmployee operator) {
        this.id = id;
        this.applicationId = applicationId;
        this.appId = appId;
        this.objId = objId;
        this.triggeringEvent = triggeringEvent;
        this.conditionStr = conditionStr;
        this.operator = operator;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public String getAppId() {
        return appId;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * Returns the stored set itself, not a copy.
     */
    public Set<TriggeringEventEnum> getTriggeringEvent() {
        return triggeringEvent;
    }

    public void setTriggeringEvent(Set<TriggeringEventEnum> triggeringEvent) {
        this.triggeringEvent = triggeringEvent;
    }

    public String getConditionStr() {
        return conditionStr;
    }

    public void setConditionStr(String conditionStr) {
        this.conditionStr = conditionStr;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * The operator object is shared by reference with whoever set it.
     */
    public EBSimpleEmployee getOperator() {
        return operator;
    }

    public void setOperator(EBSimpleEmployee operator) {
        this.operator = operator;
    }

    /**
     * Null when the request names no enable flag; an update then keeps the stored one.
     */
    public Boolean getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(Boolean enableFlag) {
        this.enableFlag = enableFlag;
    }

}
