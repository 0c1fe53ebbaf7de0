package com.zalmevel.ebuilder.form.client.service.view;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

/**
 * 新建视图页面自定义入参，区分新建页面类型
 */
@Data
public class PageCreateCustomParams implements Serializable {

    /**
     * 视图数据的所属业务对象
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    /**
     * 视图描述
     */
    private String describe;
    /**
     * 视图描述标签id ,可选
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long describeLabelId;
    /**
     * 页面视图类型
     */
    private String viewType;

}
