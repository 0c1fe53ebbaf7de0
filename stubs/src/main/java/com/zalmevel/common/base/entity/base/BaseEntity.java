// Stand-in for the platform's common-base library: the base of the persisted entities (id, tenant, audit fields).
package com.zalmevel.common.base.entity.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class BaseEntity implements Serializable {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    private String tenantKey;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    private Date createTime;

    private Date updateTime;

    private Integer deleteType;
}
