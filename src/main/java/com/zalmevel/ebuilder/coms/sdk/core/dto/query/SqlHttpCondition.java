/*
 * Holds the settings of a SQL or HTTP filter leaf: method, url, form data, url parameters,
 * headers, content type and payload for HTTP, and condition text with external parameters for SQL.
 */
package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * FilterTree.isEmpty reads only url and condition from this type.
 */
@Getter
@Setter
public class SqlHttpCondition implements Serializable {

    private String method;
    /**
     * 接口地址
     */
    private String url;

    /**
     * 表单数据
     */
    private List<Map<String, Object>> formData;

    /**
     * url参数
     */
    private List<Map<String, Object>> urlParams;

    /**
     * 请求头（可扩展参数）
     */
    private List<Map<String, Object>> headers;

    private String contentType;

    /**
     * 请求体
     */
    private String payload;


    /**
     * sql筛选条件的值
     */
    private String condition;

    /**
     * sql筛选条件的外部参数
     */
    private Map<String, String> conditionExternalParams;
}
