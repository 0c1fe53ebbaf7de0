/*
 * Maps one monitoring record of a form object to ebdf_data_monitor: access and monitor ids, the
 * time cost, the data ids, and the form and request parameters as text.
 */
package com.zalmevel.ebuilder.form.core.dao.data.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_data_monitor")
public class DataMonitorPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long accessId;
    /**
     * costTime is a Long that is serialized as a JSON string, like the ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long costTime;
    private String dataIds;
    private String formParam;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long monitorId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String reqParam;
}
