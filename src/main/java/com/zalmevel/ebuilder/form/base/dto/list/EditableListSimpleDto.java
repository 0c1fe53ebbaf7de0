package com.zalmevel.ebuilder.form.base.dto.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.list.enums.EditableListMultiNlistTypeEnum;
import lombok.Data;
import lombok.ToString;

import java.io.Serializable;

/**
 * <p>Description: 可编辑列表的简要信息</p>
 *
 */
@Data
@ToString
public class EditableListSimpleDto implements Serializable {

    /**
     * 自定义对象的id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    /**
     * 列表视图id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewId;
    /**
     * 列表视图名称
     */
    private String viewName;
    /**
     * 列表视图所属页面的id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    /**
     * 列表视图控件的id
     */
    private String compId;
    /**
     * 关联多表格的来源
     */
    private EditableListMultiNlistTypeEnum type;
    /**
     * 视图类型
     */
    private String viewType;
}
