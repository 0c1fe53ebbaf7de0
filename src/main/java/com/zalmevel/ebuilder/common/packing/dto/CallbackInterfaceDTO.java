/*
 * Mutable bean describing one callback interface entry: its id, ietype, queue address and name,
 * action and target types, service name and independence flag. It can be filled through setters
 * after the no-argument constructor or all at once through the full constructor, and toString
 * prints every field.
 */
package com.zalmevel.ebuilder.common.packing.dto;

public class CallbackInterfaceDTO {
    private Long id;
    private String ietype;     // 导出项编码
    private String queue; // 接口地址
    private String queueName;
    private String actionType;
    private String targetType;
    private String serviceName;
    /**
     * The independence flag is a String rather than a boolean, so it may be null and holds
     * whatever text the source supplies.
     */
    private String isIndependent;

    public CallbackInterfaceDTO() {
    }

    /**
     * Arguments follow field declaration order; seven of them are Strings, so swapping two
     * compiles without error and silently misassigns.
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
        // String fields are wrapped in single quotes and id is not, so a null queue prints as
        // queue='null' while a null id prints as id=null.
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
