/*
 * Holds one message group record with its app, group, creator, name, icon, tenant, delete type and
 * timestamps, as a Lombok data bean.
 */
package com.zalmevel.ebuilder.form.client.entity.message;

import java.util.Date;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

@Data
public class Messagegroup {

    private Long appId;
    private Date createTime;
    /**
     * Jackson writes the creator as a JSON string, not a number, so ids above 2^53 reach
     * JavaScript readers unrounded.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;
    private Integer deleteType;
    private Long groupId;
    private Long id;
    private Integer isMsg;
    private String msgGroupname;
    private String msgIcon;
    private String tenantKey;
    private Date updateTime;
}
