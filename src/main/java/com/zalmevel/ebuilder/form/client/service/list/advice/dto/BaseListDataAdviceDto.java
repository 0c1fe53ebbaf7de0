/*
 * Common request fields for list data hooks: tenant, visiting employee, form object, list id,
 * table name, the name of the hook bean to run, its group, and two JSON parameter maps. Lombok's
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.client.service.list.advice.dto;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseListDataAdviceDto implements Serializable {

    /**
     * 租户号
     */
    private String tenantKey;
    /**
     * 访问人
     */
    private Long employeeId;
    /**
     * 表单对象
     */
    private Obj objInfo;
    /**
     * 列表id
     */
    private Long listId;
    /**
     * 表名
     */
    private String tableName;

    /**
     * 扩展bean的名称
     */
    private String adviceBeanName;

    /**
     * 扩展分组，组名_补充说明
     */
    private String adviceGroup;

    /**
     * 自定义参数
     */
    private JSONObject customParams;
    /**
     * 参数
     */
    private JSONObject params;

}
