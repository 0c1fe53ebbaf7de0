/*
 * MyBatis mapper over report data: each read takes a list of ids and returns plain maps, and each
 * read is paired with an update that writes values back. Plain maps are case-sensitive, so unlike
 * the form mapper's rows, column keys must be read in the case the database returns.
 */
package com.zalmevel.ebuilder.common.installer.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EdcReportDataMapper {
    List<Map<String,Object>> getEdcReportByIds(List<Object> arg0);

    void updateEdcdataset(Long arg0, Object arg1);

    List<Map<String,Object>> getEdcReportFieldByIds(List<Object> arg0);

    /**
     * Eight parameters bound by position; the argument order must match the mapped statement's.
     */
    void updateEdcField(Long arg0, Object arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7);

    List<Map<String,Object>> getQueryFieldByIds(List<Object> arg0);

    void updateQueryField(String arg0, String arg1, String arg2);

    List<Map<String,Object>> getFilterByIds(List<Object> arg0);

    void updateFilter(String arg0, String arg1);

    List<Map<String,Object>> getnewFilterByIds(List<Object> arg0);

    void updateNewFilter(String arg0, Long arg1, String arg2, String arg3, String arg4);

    List<Map<String,Object>> getOrderByIds(List<Object> arg0);

    void updateOrder(Long arg0, String arg1);

    List<Map<String,Object>> getAggregate(List<Object> arg0);

    void updateaggregate(Long arg0, String arg1, String arg2, String arg3);

    List<Map<String,Object>> getRefByIds(List<Object> arg0);

    void updateRef(Long arg0, String arg1);
}
