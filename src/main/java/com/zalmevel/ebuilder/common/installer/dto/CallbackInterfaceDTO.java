/*
 * Carries the settings for an extra business callback: which ietype it serves, the queue and queue
 * name to use, the action and target types, the owning service name, and an isIndependent flag. It
 * is filled either by the full constructor or by the no-argument constructor plus setters, and
 * toString prints every field.
 */
package com.zalmevel.ebuilder.common.installer.dto;

/**
 * 关于额外业务回调的接口模型
 */
public class CallbackInterfaceDTO {

    /**
     * Row id of the callback entry. It stays null until it is set.
     */
    private Long id;

    /**
     * Import/export type that this callback applies to.
     */
    private String ietype;

    private String queue;

    private String queueName;

    private String actionType;

    private String targetType;

    private String serviceName;

    /**
     * Stored as a String rather than a boolean, so callers compare text values, and null is
     * possible.
     */
    private String isIndependent;

    /**
     * No-argument constructor for frameworks that build the object and then call setters.
     */
    public CallbackInterfaceDTO() {
    }

    /**
     * Arguments are taken in declaration order. Swapping two String arguments compiles without
     * error but silently puts the values in the wrong fields.
     */
    public CallbackInterfaceDTO(Long id, String ietype, String queue, String queueName, String actionType, String targetType, String serviceName, String isIndependent) {
        this.id = id;
        this.ietype = ietype;
        this.queue = queue;
        this.queueName = queueName;
        this.actionType = actionType;
        this.targetType = targetType;
        this.serviceName = serviceName;
        this.isIndependent = isIndependent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIsIndependent() {
        return isIndependent;
    }

    public void setIsIndependent(String isIndependent) {
        this.isIndependent = isIndependent;
    }

    @Override
    public String toString() {
        // Prints all eight fields. String fields are wrapped in single quotes and id is not, and
        // null values show as the text null.
        return "CallbackInterfaceDTO{" +
                "id=" + id +
                ", ietype='" + ietype + '\'' +
                ", queue='" + queue + '\'' +
                ", queueName='" + queueName + '\'' +
                ", actionType='" + actionType + '\'' +
                ", targetType='" + targetType + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", isIndependent='" + isIndependent + '\'' +
                '}';
    }
}
