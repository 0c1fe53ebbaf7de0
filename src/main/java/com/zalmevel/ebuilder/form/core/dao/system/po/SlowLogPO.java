/*
 * Maps an ebdf_slow_log row: the SQL text with its timing and row count. It also keeps request
 * details such as the trace id, referer and user host.
 */
package com.zalmevel.ebuilder.form.core.dao.system.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A kept slow SQL execution (ebdf_slow_log).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_slow_log")
public class SlowLogPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;
    private String businessId;
    private String businessType;
    /**
     * costTime, startTime, endTime and rowSent lack ToStringSerializer. JSON therefore carries
     * them as numbers, while appId becomes a string.
     */
    private Long costTime;
    private Long startTime;
    private Long endTime;
    /** The stack frames and the executed method. */
    private String executeMethod;
    private String referer;
    private Long rowSent;
    private String sqlText;
    private String traceId;
    private String userHost;
}
