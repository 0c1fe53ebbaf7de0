/*
 * Maps a trigger event rule of a modelling object to the ebdf_esb_event table through
 * MyBatis-Plus. A rule holds which object and event it listens to, its trigger type, a condition
 * string and whether it is enabled. The constructors fill progressively larger subsets of those
 * fields, and everything else is set through plain accessors.
 */
package com.zalmevel.ebuilder.form.esb.dao.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.component.util.IntegerBooleanTypeHandler;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

import java.io.Serializable;

import org.apache.ibatis.type.JdbcType;

/**
 * <p>
 * 建模对象触发事件
 * </P>
 *
 */
@TableName("ebdf_esb_event")
public class EbCommonEbuilderESBEvent extends EBBaseEntity implements Serializable {
    /**
     * Both applicationId (a Long) and appId (a String) carry the same label, but they are separate
     * fields of different types and are set independently.
     */
    private Long applicationId; //应用编号
    private String appId; //应用编号
    private String objId;//对象编号
    private String triggeringEvent;//触发事件
    private String triggerType; //触发类型
    private String conditionStr; //触发条件
    /**
     * The Java side is a primitive boolean while the column is an INTEGER, so
     * IntegerBooleanTypeHandler converts between the two on reads and writes. An unset flag is
     * false.
     */
    @TableField(value = "enable_flag",jdbcType = JdbcType.INTEGER,typeHandler = IntegerBooleanTypeHandler.class)
    private boolean enableFlag; //是否启用

    /**
     * Declared explicitly because the other constructors suppress the default one, and frameworks
     * that build the entity by reflection need a no-argument constructor.
     */
    public EbCommonEbuilderESBEvent(){
        super();
    }

    /**
     * Sets only the three identifying fields. Triggering event, trigger type and condition stay
     * null, and the flag stays false.
     */
    public EbCommonEbuilderESBEvent(Long applicationId, String appId, String objId){
        super();
        this.applicationId = applicationId;
        this.appId = appId;
        this.objId = objId;
    }

    public EbCommonEbuilderESBEvent(Long applicationId, String appId, String objId, String triggeringEvent, String conditionStr){
        super();
        this.applicationId = applicationId;
        this.appId = appId;
        this.objId = objId;
        this.triggeringEvent = triggeringEvent;
        this.conditionStr = conditionStr;
    }

    /**
     * No constructor sets triggerType, so it is only filled through setTriggerType.
     */
    public EbCommonEbuilderESBEvent(Long applicationId, String appId, String objId, String triggeringEvent, String conditionStr, boolean enableFlag){
        super();
        this.applicationId = applicationId;
        this.appId = appId;
        this.objId = objId;
        this.triggeringEvent = triggeringEvent;
        this.conditionStr = conditionStr;
        this.enableFlag = enableFlag;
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

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getTriggeringEvent() {
        return triggeringEvent;
    }

    public void setTriggeringEvent(String triggeringEvent) {
        this.triggeringEvent = triggeringEvent;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getConditionStr() {
        return conditionStr;
    }

    public void setConditionStr(String conditionStr) {
        this.conditionStr = conditionStr;
    }

    public boolean getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(boolean enableFlag) {
        this.enableFlag = enableFlag;
    }
}
