/*
 * Carries the inputs for running ESB actions on data: data ids and action ids as strings, a type,
 * a trace id, batch number and size, two import flags, a batch operation type and a map of custom
 * parameters. Each member is a plain getter and setter with no checks, and the two boolean flags
 * read false until set.
 */
package com.zalmevel.ebuilder.form.base.request.esb;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

@ApiModel(value = "执行ESB实体类", description = "执行ESB实体类")
public class RunEsbRequest {

    @ApiModelProperty(value = "数据id")
    private String dataIds;

    private String esbActionIds;

    private String type;

    /**
     * Trace id string, passed through as given.
     */
    private String traceId;

    private String batchNum;

    /**
     * Batch size is kept as a String, so it has to be parsed before it can be used as a number.
     */
    private String batchSize;

    //批量导入:是否是导入得到的数据
    private boolean fromImport;

    /**
     * Primitive flag, false unless set, like fromImport above.
     */
    private boolean lastImport;

    private String batchOperateType;

    /**
     * Free-form map of extra parameters; the getter returns this same map, so entries added
     * through it stay in the request.
     */
    private Map<String, Object> customParam;


    public String getDataIds() {
        return dataIds;
    }

    public void setDataIds(String dataIds) {
        this.dataIds = dataIds;
    }

    public String getEsbActionIds() {
        return esbActionIds;
    }

    public void setEsbActionIds(String esbActionIds) {
        this.esbActionIds = esbActionIds;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(String batchSize) {
        this.batchSize = batchSize;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public boolean isFromImport() {
        return fromImport;
    }

    public void setFromImport(boolean fromImport) {
        this.fromImport = fromImport;
    }

    public boolean isLastImport() {
        return lastImport;
    }

    public void setLastImport(boolean lastImport) {
        this.lastImport = lastImport;
    }

    public String getBatchOperateType() {
        return batchOperateType;
    }

    public void setBatchOperateType(String batchOperateType) {
        this.batchOperateType = batchOperateType;
    }
}
