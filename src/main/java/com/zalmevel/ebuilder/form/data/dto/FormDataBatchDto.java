/*
 * Request to save a batch of form data rows for one form, with flags for create versus update,
 * sync or async post-processing, change monitoring, workflow action, prepared data and adding. It
 * also holds async switches, a monitor id and a trace id. Set through constructors or setters.
 */
package com.zalmevel.ebuilder.form.data.dto;

import com.zalmevel.common.form.dto.data.FormDataDto;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FormDataBatchDto implements Serializable {
    // 表单ID
    private Long objId;
    // 数据列表
    private List<FormDataDto> formDataDtos;
    // true是创建、false是修改
    private boolean createData;
    // true是异步数据处理，false是同步
    private boolean asyncPostProcess = true;
    // 是否需要数据变更监控
    private boolean needDataChangeMonitor = true;
    // true执行工作流，默认为false
    private boolean doAction;
    /**
     * Both default to false and have only plain accessors here.
     */
    private boolean preparedData = false;
    private boolean needAdd = false;
    // 是一些变量的异步开关值
    private Set<FormDataAsyncSwitch> formDataAsyncSwitches;
    // 表单数据变更监控ID
    private Long monitorId;
    //esb唯一码
    private String esbTraceId;

    /**
     * Keeps defaults: async post-processing and monitoring on, the other flags off, every
     * reference null.
     */
    public FormDataBatchDto() {
    }

    /**
     * The row list stays null here until setFormDataDtos is called.
     */
    public FormDataBatchDto(Long objId, boolean createData, boolean asyncPostProcess, boolean doAction) {
        this.objId = objId;
        this.createData = createData;
        this.asyncPostProcess = asyncPostProcess;
        this.doAction = doAction;
    }

    /**
     * Monitoring is not a parameter and keeps its default true.
     */
    public FormDataBatchDto(Long objId, List<FormDataDto> formDataDtos, boolean createData, boolean asyncPostProcess, boolean doAction) {
        this.objId = objId;
        this.formDataDtos = formDataDtos;
        this.createData = createData;
        this.asyncPostProcess = asyncPostProcess;
        this.doAction = doAction;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public List<FormDataDto> getFormDataDtos() {
        return formDataDtos;
    }

    public void setFormDataDtos(List<FormDataDto> formDataDtos) {
        this.formDataDtos = formDataDtos;
    }

    public boolean getCreateData() {
        return createData;
    }

    public void setCreateData(boolean createData) {
        this.createData = createData;
    }

    public boolean getAsyncPostProcess() {
        return this.asyncPostProcess;
    }

    public void setAsyncPostProcess(boolean asyncPostProcess) {
        this.asyncPostProcess = asyncPostProcess;
    }

    public boolean getNeedDataChangeMonitor() {
        return this.needDataChangeMonitor;
    }

    public void setNeedDataChangeMonitor(boolean needDataChangeMonitor) {
        this.needDataChangeMonitor = needDataChangeMonitor;
    }

    public boolean getDoAction() {
        return this.doAction;
    }

    public void setDoAction(boolean doAction) {
        this.doAction = doAction;
    }

    public boolean getPreparedData() {
        return this.preparedData;
    }

    public void setPreparedData(boolean preparedData) {
        this.preparedData = preparedData;
    }

    public boolean getNeedAdd() {
        return this.needAdd;
    }

    public void setNeedAdd(boolean needAdd) {
        this.needAdd = needAdd;
    }

    /**
     * Never returns null: when unset, a fresh empty set is returned but not stored, so adding to
     * it leaves this dto unchanged and the next call returns another empty set.
     */
    public Set<FormDataAsyncSwitch> getFormDataAsyncSwitches() {
        return formDataAsyncSwitches == null ? new HashSet<>(1) : formDataAsyncSwitches;
    }

    public void setFormDataAsyncSwitches(Set<FormDataAsyncSwitch> formDataAsyncSwitches) {
        this.formDataAsyncSwitches = formDataAsyncSwitches;
    }

    public Long getMonitorId() {
        return this.monitorId;
    }

    public void setMonitorId(Long monitorId) {
        this.monitorId = monitorId;
    }

    public String getEsbTraceId() {
        return esbTraceId;
    }

    public void setEsbTraceId(String esbTraceId) {
        this.esbTraceId = esbTraceId;
    }
}
