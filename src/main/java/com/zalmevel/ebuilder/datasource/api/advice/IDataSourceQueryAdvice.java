/*
 * Contract for hooks around two kinds of request, both keyed by groupId: a QueryDto dataset query
 * and an ExecuteSqlEntity SQL execution. Each kind gets a beforeQuery that returns a String, an
 * afterQuery that is handed the Page, and an afterFormat that is handed the formatted row maps
 * with their LogicField list.
 */
package com.zalmevel.ebuilder.datasource.api.advice;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;

import java.util.List;
import java.util.Map;

/**
 * No method has a default body, so an implementer must supply all six, even if it handles only one
 * kind of request.
 */
public interface IDataSourceQueryAdvice {

    /**
     * 数据集合
     * @param groupId
     * @param queryDto
     */
    public String beforeQuery(String groupId, QueryDto queryDto);

    public void afterQuery(Page page, String groupId, QueryDto queryDto);
    public void afterFormat(List<Map<String, Object>> result, String groupId, QueryDto queryDto, List<LogicField> fieldList);

    ///////////////////////// sql执行 ///////////////////////
    public String beforeQuery(String groupId, ExecuteSqlEntity entity);

    public void afterQuery(Page page, String groupId, ExecuteSqlEntity entity);

    public void afterFormat(List<Map<String, Object>> result, String groupId, ExecuteSqlEntity entity, List<LogicField> fieldList);
}
