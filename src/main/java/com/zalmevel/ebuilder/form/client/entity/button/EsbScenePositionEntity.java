/*
 * Describes a button and its trigger position linked to a scene in the lock rule management list.
 * It carries the button id and name, the scene id, a parent type key and a flag for triggering
 * before the action.
 */
package com.zalmevel.ebuilder.form.client.entity.button;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
* @Description: 锁定规则管理列表-关联的按钮和流程按钮位置
**/
public class EsbScenePositionEntity implements Serializable {

    /**
     * The ids are written as JSON strings, so JavaScript clients keep every digit of values above
     * 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;

    private String buttonName;

    private String triggerPosition;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long esbSceneId;

    //父类类型  看SceneTypeKeyEnum，用于区分是否锁定规则
    private String typeKey;

    //是否需要前置触发
    private Boolean needTriggerBefore;

    public Long getButtonId() {
        return buttonId;
    }

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getTriggerPosition() {
        return triggerPosition;
    }

    public void setTriggerPosition(String triggerPosition) {
        this.triggerPosition = triggerPosition;
    }

    public Long getEsbSceneId() {
        return esbSceneId;
    }

    public void setEsbSceneId(Long esbSceneId) {
        this.esbSceneId = esbSceneId;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    /**
     * A Boolean wrapper, so it can be null, which is distinct from false. Callers unboxing it
     * directly would throw on null.
     */
    public Boolean getNeedTriggerBefore() {
        return needTriggerBefore;
    }

    public void setNeedTriggerBefore(Boolean needTriggerBefore) {
        this.needTriggerBefore = needTriggerBefore;
    }
}
