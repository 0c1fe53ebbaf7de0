/*
 * Carries one export task's context: task and export ids, module, data source, primary key, common
 * fields per table, and field lists grouped by data source.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class CommonRecordParams {

    /** 任务id */
    private String taskId;
    /**
     * 导出id
     */
    private String exportId;

    /**
     * 模块名称
     * */
    private String moduleName;

    /**
     * 表的数据源id
     */
    private String eid;

    /**
     * 公共字段
     */
    private String primaryKey;

    /**
     * 表的公共字段
     */
    @Deprecated
    private List<String> commonRecord;
    /**
     * 表的公共字段
     */
    private Set<String> setCommonRecord;

    /**
     * 表的公共字段 + 主表的关联字段
     */
    private Map<String, Set<String>> tableCommonRecordSet;

    /**
     * eid分组的所有字段 + 表名
     */
    private List<Map<String, Object>> eidAllRecordList;

    /**
     * 当前执行的表
     */
    private List<String> handleTableRecord;

    /**
     * 当前表执行的公共字段
     */
    private List<String> executeCommonRecord;


}
