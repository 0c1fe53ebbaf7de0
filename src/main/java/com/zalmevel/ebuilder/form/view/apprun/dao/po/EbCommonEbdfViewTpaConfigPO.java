/*
 * Row model for the ebdf_view_tpa_config table: a view's id and type, the owning object id and an
 * allowSet value, plus the columns inherited from the base entity. Lombok generates the accessors.
 */
package com.zalmevel.ebuilder.form.view.apprun.dao.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

/**
 * Null fields are left out of JSON output, and unknown incoming properties are skipped instead of
 * failing deserialization.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("ebdf_view_tpa_config")
@Data
public class EbCommonEbdfViewTpaConfigPO extends EBBaseEntity {
    /**
     * Long ids are written to JSON as strings, so JavaScript clients keep full precision above
     * 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewId;
    private String viewType;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private Integer allowSet;
}
