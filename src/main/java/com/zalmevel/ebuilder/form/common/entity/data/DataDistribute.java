/*
 * Mutable bean for one distribution record of a data item: its own id, the data id, an external
 * id, a tracking mobile number and two IP strings. Jackson leaves out null fields when it
 * serializes, and it writes the three Long ids as JSON strings through ToStringSerializer. A value
 * such as 1234567890123456789 therefore reaches a JavaScript client as "1234567890123456789" with
 * every digit kept.
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * 数据分发实体
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DataDistribute extends BaseEntity {
    /**
     * 数据跟踪的手机号
     */
    private String trackMobile;
    /**
     * 数据分发id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long distributeId;
    /**
     * 数据id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;
    /**
     * 外网ip
     */
    private String netIp;
    /**
     * 内网ip
     */
    private String localIp;
    /**
     * 外部人员id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long externalId;

    /**
     * Each getter and setter only reads or assigns its field without any checks, so any id or IP
     * may be null, empty or in any format.
     */
    public String getTrackMobile() {
        return trackMobile;
    }

    public void setTrackMobile(String trackMobile) {
        this.trackMobile = trackMobile;
    }

    public Long getDistributeId() {
        return distributeId;
    }

    public void setDistributeId(Long distributeId) {
        this.distributeId = distributeId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getNetIp() {
        return netIp;
    }

    public void setNetIp(String netIp) {
        this.netIp = netIp;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public Long getExternalId() {
        return externalId;
    }

    public void setExternalId(Long externalId) {
        this.externalId = externalId;
    }
}
