/*
 * A context subtype for the cross-service where-relation step. It carries the condition data to
 * filter by, a cache of exported column values keyed by table and then by field, and the names of
 * the source and target services. The argument constructor copies the task, tenant and user
 * identity from a PackingCrossServiceParam into the base class. It also sets the base serviceName
 * to the target service. subClassFlag defaults to where_relation_handle, the name the base class's
 * Jackson mapping uses for this type.
 */
package com.zalmevel.ebuilder.common.packing.handle.context;

import com.zalmevel.ebuilder.common.packing.common.param.PackingCrossServiceParam;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @description: 跨服务where条件上下文对象
 */

public class EbCrossServiceWhereRelationContext extends EbPackingBaseContext implements Serializable {
    private static final long serialVersionUID = 5391968577577842721L;
    /**
     *  跨服务where条件关系要过滤的条件数据
     */
    private Map<String, List<String>> crossWhereCondition;

    /**
     * 所有导出数据的缓存
     * [key:表名]-[key:字段][value:缓存数据]
     */
    private Map<String, Map<String, List<String>>> allModuleInitCacheColumn;

    /**
     * 源服务名
     */
    private String sourceServiceName;

    /**
     * 目标服务名
     */
    private String targetServiceName;
    /**
     * 区分子类标志
     */
    private String subClassFlag = "where_relation_handle";

    /**
     * Leaves every field null except subClassFlag, which keeps its where_relation_handle default.
     */
    public EbCrossServiceWhereRelationContext() {

    }

    /**
     * The param must carry both an employee id and a task id, because Long.valueOf throws on null
     * whichever overload these getters resolve to.
     */
    public EbCrossServiceWhereRelationContext(PackingCrossServiceParam crossServiceParam, Map<String, Map<String, List<String>>> allModuleInitCacheColumn) {
        super.setEmployeeId(Long.valueOf(crossServiceParam.getEmployeeId()));
        // The base serviceName holds the target service, not the source. For a param with source A
        // and target B, getServiceName and getTargetServiceName both return B.
        super.setServiceName(crossServiceParam.getTargetServiceName());
        super.setExportId(crossServiceParam.getExportId());
        super.setIetype(crossServiceParam.getIeType());
        super.setTaskId(Long.valueOf(crossServiceParam.getTaskId()));
        super.setTenantKey(crossServiceParam.getTenantKey());
        // Stores the given cache map by reference; crossWhereCondition is not set here and stays
        // null until setCrossWhereCondition is called.
        this.allModuleInitCacheColumn = allModuleInitCacheColumn;
        // This class declares its own sourceServiceName and overrides both accessors. This call
        // writes the subclass field, and the base class field stays null.
        this.setSourceServiceName(crossServiceParam.getSourceServiceName());
        this.setTargetServiceName(crossServiceParam.getTargetServiceName());
    }

    public Map<String, List<String>> getCrossWhereCondition() {
        return crossWhereCondition;
    }

    public void setCrossWhereCondition(Map<String, List<String>> crossWhereCondition) {
        this.crossWhereCondition = crossWhereCondition;
    }

    public Map<String, Map<String, List<String>>> getAllModuleInitCacheColumn() {
        return allModuleInitCacheColumn;
    }

    public void setAllModuleInitCacheColumn(Map<String, Map<String, List<String>>> allModuleInitCacheColumn) {
        this.allModuleInitCacheColumn = allModuleInitCacheColumn;
    }

    @Override
    public String getSourceServiceName() {
        return sourceServiceName;
    }

    @Override
    public void setSourceServiceName(String sourceServiceName) {
        this.sourceServiceName = sourceServiceName;
    }

    public String getTargetServiceName() {
        return targetServiceName;
    }

    public void setTargetServiceName(String targetServiceName) {
        this.targetServiceName = targetServiceName;
    }

    /**
     * Returns this class's own field, so the value is where_relation_handle unless a setter or
     * Jackson has replaced it.
     */
    @Override
    public String getSubClassFlag() {
        return this.subClassFlag;
    }

    @Override
    public void setSubClassFlag(String subClassFlag) {
        this.subClassFlag = subClassFlag;
    }
}
