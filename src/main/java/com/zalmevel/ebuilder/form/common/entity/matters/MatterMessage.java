/*
 * Carries the parameters of one reminder-item call: the data record, the sender, the operator and
 * the kind of operation. The class-level Jackson settings leave null fields out of the output and
 * skip unknown input properties rather than failing.
 */
package com.zalmevel.ebuilder.form.common.entity.matters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * @descr: 提醒事宜接口参数实体
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MatterMessage  extends BaseEntity {
    /**
     * 数据id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;
    /**
     * 发送人id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long senderId;
    /**
     * 操作人id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long operatorId;
    /**
     * 操作类型,1 新建  2 编辑  3 删除
     */
    private int operateType;

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * operateType is a primitive int, so NON_NULL never drops it: it is always serialized, and it
     * holds 0 when unset, a value outside the documented 1, 2 and 3.
     */
    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

}
