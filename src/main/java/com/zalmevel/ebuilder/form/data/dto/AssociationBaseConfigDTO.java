/*
 * Carries the association-settings config of one form data record: its ids, a show flag and a
 * free-form style map, with accessors, equals, hashCode and toString generated by Lombok @Data.
 */
package com.zalmevel.ebuilder.form.data.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.Map;

import lombok.Data;

/**
 * 关联设置基础配置
 */
@Data
public class AssociationBaseConfigDTO {
    /**
     * The three Long ids are written to JSON as strings, so JavaScript clients keep the full value
     * of ids above 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;

    /**
     * 是否显示关联设置
     */
    private Integer showAssociationSetting;

    /**
     * 关联设置样式
     */
    private Map<String, Object> associationSettingStyle;
}
