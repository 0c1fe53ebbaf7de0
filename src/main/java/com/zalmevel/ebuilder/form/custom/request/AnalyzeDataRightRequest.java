/*
 * Carries an object id and rows of data for a data-right analysis, flagged as update or creation.
 */
package com.zalmevel.ebuilder.form.custom.request;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AnalyzeDataRightRequest {
    /**
     * 对象id
     */
    private Long objId;
    /**
     * 数据内容
     */
    private List<Map<String, Object>> dataList;

    /**
     * true更新   false视为新建
     */
    private boolean isEdit;
}
