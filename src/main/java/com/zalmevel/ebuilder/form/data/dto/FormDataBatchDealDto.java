/*
 * Options for batch-processing data of one form: whether post-processing runs and whether it is
 * async, change monitoring, whether actions run, a right check marked deprecated, and ids for
 * access, monitor and trace, plus request params, async switches and source. A value is built with
 * a constructor, with setters, or with the nested builder, which sets fields on a single instance
 * and returns that instance from build. The builder has no method for change monitoring, async
 * switches or the trace id, so those are set on the built object.
 */
package com.zalmevel.ebuilder.form.data.dto;

import java.io.Serializable;
import java.util.Set;

public class FormDataBatchDealDto implements Serializable {
    // 表单ID
    private Long objId;
    // 是否需要数据后处理(默认为true)
    private boolean needPostProcess = true;
    // 是否异步数据后处理(默认为true)
    private boolean asyncPostProcess = true;
    // 是否需要数据变更监控
    private boolean needDataChangeMonitor = true;
    // 涉及到由本次创建工作流或创建更新任务
    private boolean doAction = false;
    // 是否需要校验权限
    @Deprecated
    private boolean checkRight = true;
    // 权限ID
    private Long accessId;
    // 表单数据变更监控ID
    private Long monitorId;
    // 调用接口请求参数
    private String reqParam;
    // 是一些变量的异步开关值
    private Set<FormDataAsyncSwitch> formDataAsyncSwitches;
    // 创建数据来源
    private String source;
    //esb唯一码
    private String esbTraceId;


    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public boolean getNeedPostProcess() {
        return this.needPostProcess;
    }

    public void setNeedPostProcess(boolean needPostProcess) {
        this.needPostProcess = needPostProcess;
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

    public boolean getCheckRight() {
        return this.checkRight;
    }

    public void setCheckRight(boolean checkRight) {
        this.checkRight = checkRight;
    }

    public Long getAccessId() {
        return this.accessId;
    }

    public void setAccessId(Long accessId) {
        this.accessId = accessId;
    }

    public Long getMonitorId() {
        return this.monitorId;
    }

    public void setMonitorId(Long monitorId) {
        this.monitorId = monitorId;
    }

    public String getReqParam() {
        return this.reqParam;
    }

    public void setReqParam(String reqParam) {
        this.reqParam = reqParam;
    }

    /**
     * Returns the field as stored, so null when unset; FormDataBatchDto's getter gives an empty
     * set in that case.
     */
    public Set<FormDataAsyncSwitch> getFormDataAsyncSwitches() {
        return formDataAsyncSwitches;
    }

    public void setFormDataAsyncSwitches(Set<FormDataAsyncSwitch> formDataAsyncSwitches) {
        this.formDataAsyncSwitches = formDataAsyncSwitches;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEsbTraceId() {
        return esbTraceId;
    }

    public void setEsbTraceId(String esbTraceId) {
        this.esbTraceId = esbTraceId;
    }

    /**
     * Keeps all defaults: post-processing, async post-processing, monitoring and right check on,
     * doAction off, every reference null.
     */
    public FormDataBatchDealDto() {
    }

    /**
     * Sets only the form id; every flag keeps its default.
     */
    public FormDataBatchDealDto(Long objId) {
        this.objId = objId;
    }

    /**
     * Change monitoring is not a parameter and stays true, e.g. (id, false, false, true, false)
     * gives sync-free, action-on data with monitoring still on.
     */
    public FormDataBatchDealDto(Long objId, boolean needPostProcess, boolean asyncPostProcess, boolean doAction, boolean checkRight) {
        this.objId = objId;
        this.needPostProcess = needPostProcess;
        this.asyncPostProcess = asyncPostProcess;
        this.doAction = doAction;
        this.checkRight = checkRight;
    }

    /**
     * Each builder wraps one dto from construction on; setters are applied at once, not at build
     * time.
     */
    public static final class FormDataBatchDealDtoBuilder {
        private FormDataBatchDealDto formDataBatchDealDto;

        /**
         * Private, so instances come only from builder().
         */
        private FormDataBatchDealDtoBuilder() {
            formDataBatchDealDto = new FormDataBatchDealDto();
        }

        public static FormDataBatchDealDtoBuilder builder() {
            return new FormDataBatchDealDtoBuilder();
        }

        public FormDataBatchDealDtoBuilder buildObjId(Long objId) {
            formDataBatchDealDto.setObjId(objId);
            return this;
        }

        public FormDataBatchDealDtoBuilder buildNeedPostProcess(boolean needPostProcess) {
            formDataBatchDealDto.setNeedPostProcess(needPostProcess);
            return this;
        }

        public FormDataBatchDealDtoBuilder buildAsyncPostProcess(boolean asyncPostProcess) {
            formDataBatchDealDto.setAsyncPostProcess(asyncPostProcess);
            return this;
        }

        public FormDataBatchDealDtoBuilder buildDoAction(boolean doAction) {
            formDataBatchDealDto.setDoAction(doAction);
            return this;
        }

        public FormDataBatchDealDtoBuilder buildAccessId(Long accessId) {
            formDataBatchDealDto.setAccessId(accessId);
            return this;
        }

        public FormDataBatchDealDtoBuilder buildMonitorId(Long monitorId) {
            formDataBatchDealDto.setMonitorId(monitorId);
            return this;
        }

        public FormDataBatchDealDtoBuilder buildReqParam(String reqParam) {
            formDataBatchDealDto.setReqParam(reqParam);
            return this;
        }

        @Deprecated
        public FormDataBatchDealDtoBuilder buildCheckRight(boolean checkRight) {
            formDataBatchDealDto.setCheckRight(checkRight);
            return this;
        }

        public FormDataBatchDealDtoBuilder buildSource(String source) {
            formDataBatchDealDto.setSource(source);
            return this;
        }

        /**
         * Returns the wrapped instance, not a copy, so calling build* after build() still changes
         * the object already returned.
         */
        public FormDataBatchDealDto build() {
            return formDataBatchDealDto;
        }
    }
}
