/*
 * Input for adding a collection of Data rows to one form. It holds the operator, a save strategy,
 * extra params, a note on where the request came from, a batch id, an operation type and a trace
 * id. The strategy and param getters return fresh defaults when unset, and the operator can be set
 * from a User, which is converted.
 */
package com.zalmevel.ebuilder.form.data.dto;

import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FormTableDatasDto implements Serializable {
    @NotNull
    // 表单Id
    private Long objId;
    // 操作人SimpleEmployee对象
    @NotNull
    private SimpleEmployee simpleEmployee;
    // 新增数据策略
    private DataStrategy dataStrategy;
    // 待新增数据
    @NotNull
    private Collection<Data> datas;
    // 特定参数
    private Map<String, Object> extParams;
    // 备注，说明保存数据的请求来源
    private String from;
    //自定义批次ID
    private Long batchId;
    //数据操作类型
    private DataOperateType dataOperateType;
    //esb唯一码
    private String esbTraceId;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public SimpleEmployee getSimpleEmployee() {
        return simpleEmployee;
    }

    public void setSimpleEmployee(SimpleEmployee simpleEmployee) {
        this.simpleEmployee = simpleEmployee;
    }

    /**
     * Converts the User to an EBSimpleEmployee and then to a SimpleEmployee; a bare null argument
     * is ambiguous between the two overloads and needs a cast to compile.
     */
    public void setSimpleEmployee(User user) {
        this.simpleEmployee = EBSimpleEmployee.convert2EBSimpleEmployee(user).convert2SimpleEmployee();
    }

    public DataStrategy getDataStrategy() {
        // When unset, each call returns a new default strategy that is not stored, so changes to
        // it are lost unless it is passed to setDataStrategy.
        return dataStrategy == null ? new DataStrategy() : dataStrategy;
    }

    public void setDataStrategy(DataStrategy dataStrategy) {
        this.dataStrategy = dataStrategy;
    }

    public Collection<Data> getDatas() {
        return datas;
    }

    public void setDatas(Collection<Data> datas) {
        this.datas = datas;
    }

    public Map<String, Object> getExtParams() {
        // When unset, each call returns a new mutable map that is not stored, so entries put into
        // it are lost.
        return extParams == null ? Maps.newHashMap() : extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Long getBatchId() {
        return batchId;
    }

    public void setBatchId(Long batchId) {
        this.batchId = batchId;
    }

    public DataOperateType getDataOperateType() {
        return dataOperateType;
    }

    public void setDataOperateType(DataOperateType dataOperateType) {
        this.dataOperateType = dataOperateType;
    }

    public String getEsbTraceId() {
        return esbTraceId;
    }

    public void setEsbTraceId(String esbTraceId) {
        this.esbTraceId = esbTraceId;
    }
}
