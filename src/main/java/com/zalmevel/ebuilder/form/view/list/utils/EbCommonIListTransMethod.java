/*
 * Declares the conversions that turn list column values into display strings. getTextArea and
 * finalProcessForAllData each take a list of strings and return one. The getAssociatedColumnSpans
 * overloads take a field type, column data, source ids, the raw row maps and the field. From that
 * they produce one display string per row. Only the overload that takes appId is not deprecated.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;

import java.util.List;
import java.util.Map;

public interface EbCommonIListTransMethod {


    List<String> getTextArea(final List<String> data, final List<String> sourceIds,
                             final boolean isSpan, Virtualform form);


    /**
     * fieldInfo is passed alongside the data; how it is used is up to the implementation.
     */
    List<String> finalProcessForAllData(List<String> data, final List<String> fieldInfo);


    /**
     * The three deprecated overloads each lack some trailing arguments of the final one:
     * authorization, the right flag and appId.
     */
    @Deprecated
    List<String> getAssociatedColumnSpans(String type,
                                          List<String> columnDatas, List<String> sourceIds,
                                          final List<Map<String, Object>> dataList, IField field);

    /**
     * @param associatedAuthorization 等于 relateBrowserModule
     */
    @Deprecated
    List<String> getAssociatedColumnSpans(String type,
                                          List<String> columnDatas, List<String> sourceIds,
                                          final List<Map<String, Object>> dataList, IField field, String associatedAuthorization);

    /**
     * @param associatedAuthorization 等于 relateBrowserModule
     */
    @Deprecated
    List<String> getAssociatedColumnSpans(String type,
                                          List<String> columnDatas, List<String> sourceIds,
                                          final List<Map<String, Object>> dataList, IField field, String associatedAuthorization, boolean associatedAuthorizationRight);

    /**
     * 表单字段表格格式
     */
    List<String> getAssociatedColumnSpans(String type,
                                          List<String> columnDatas, List<String> sourceIds,
                                          final List<Map<String, Object>> dataList, IField field, String associatedAuthorization, boolean associatedAuthorizationRight,Long appId);



}
