/*
 * Request for the after-query hook, adding the list's columns, fields, raw fetched rows and
 * formatted display rows to the shared base fields; Lombok generates accessors, and equals and
 * hashCode include the base class fields.
 */
package com.zalmevel.ebuilder.form.client.service.list.advice.dto;

import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class AfterListDataAdviceDto extends BaseListDataAdviceDto {

    /**
     * 列表列
     */
    @Nullable
    private List<ListColumn> columns;
    /**
     * 字段
     */
    @Nullable
    private List<LogicField> fields;

    /**
     * 取数的数据 before
     */
    private List<Map<String, Object>> listData;

    /**
     * 展示给用户的数据结果集（格式化后）
     */
    private List<Map<String, Object>> displayData;

}
