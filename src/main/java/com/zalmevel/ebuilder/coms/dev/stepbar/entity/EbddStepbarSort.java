/*
 * Persistent row of the step bar sort configuration, mapped through StepBarSortDao and inheriting
 * the shared BaseEntity columns. Long ids are written to JSON as strings by ToStringSerializer, so
 * values above 2^53 survive clients that read numbers as doubles.
 */
package com.zalmevel.ebuilder.coms.dev.stepbar.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.Size;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 步骤条移动配置表
 */
@Data
public class EbddStepbarSort extends BaseEntity implements Serializable {

    @ApiModelProperty(value = "页面id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    /**
     * Both the Bean Validation and Hibernate length constraints cap the component id at 100
     * characters.
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "组件id")
    @Length(max = 100, message = "编码长度不能超过100")
    private String comsId;

    /**
     * Holds the id of the user the row belongs to, serialized as a string like the other ids.
     */
    @ApiModelProperty(value = "人员id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;

    @ApiModelProperty(value = "数据id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;

    /**
     * Title and description are capped at 300 characters by both constraint annotations.
     */
    @Size(max = 300, message = "描述长度不能超过100")
    @ApiModelProperty(value = "步骤条描述")
    @Length(max = 300, message = "描述长度不能超过100")
    private String stepDesc;

    @Size(max = 300, message = "名称长度不能超过100")
    @ApiModelProperty(value = "步骤条名称")
    @Length(max = 300, message = "名称长度不能超过100")
    private String stepTitle;

    @ApiModelProperty(value = "数据源id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long datasetId;

    /**
     * Position of the step within its bar; nullable since it is a wrapper type.
     */
    @ApiModelProperty(value = "排序")
    private Integer stepSort;

    /**
     * Integer flag telling manually created steps from ones backed by source data.
     */
    @ApiModelProperty(value = "是否手动新建步骤")
    private Integer sourceType;

}
