/*
 * Extends the base conflict context with batch-analysis data: source-side record lists for insert
 * and update and for delete, cached package records, target rows to update and a per-record map of
 * primary keys, all held as plain maps.
 */
package com.zalmevel.ebuilder.common.installer.conflict.context;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EbEiCusBatchConflictContext extends EbEiCusConflictContext implements Serializable {

    /**
     * 插入更新的源端pk列表.
     */
    private List<Map<String, Object>> insertRecordList;

    /**
     * 删除数据源端pk列表.
     */
    private List<Map<String, Object>> deleteRecordList;
    /**
     * 缓存数据.
     */
    private List<Map<String, Object>> pkgRecordList;

    /**
     * 需要更新的目标端数据.
     */
    private Map<String, Map<String, Object>> trueTargetUpdateList;

    /**
     * pk to targetPk.
     */
    private Map<String, Map<String, String>> updateRecordPkMap;


}
