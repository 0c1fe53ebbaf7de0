/*
 * Carries one import step's payload to the advice bean named in the base DTO: the batch task id,
 * this step's position among the total, rows of import entities, header maps, and settings for how
 * the import runs. The constructor fills the inherited tenant, employee and bean-name fields
 * through superclass setters, leaving data, headers and settings to the Lombok setters.
 */
package com.zalmevel.ebuilder.form.client.service.batch.dto;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class BaseImportDataAdviceDto extends BaseAdviceDto {
    /**
     * 任务id
     */
    private Long batchTaskId;
    /**
     * 执行序号
     */
    private Integer index;
    /**
     * 执行总数
     */
    private Integer total;
    /**
     * 业务数据
     */
    private List<List<DataForImportEntity>> dataList;
    /**
     * 数据1行
     */
    private List<Map> mainHeaderList;
    /**
     * 数据2行
     */
    private List<Map> detailHeaderLis;
    /**
     * 客户代码
     */
    private Long objId;
    /**
     * 错误数据是否中断计划任务
     */
    private boolean breakOff = false;

    private String errorMessage;

    private List<EditableComponent> fields;

    private JSONObject customParams;
    private JSONObject uploadSetParam;
    private DataOperateType importType;
    /**
     * Ids of added and updated records are kept in separate lists, and both start as null.
     */
    private List<Long> addDataIds;
    private List<Long> updateDataIds;

    /**
     * breakOff keeps its false default here, and every field this constructor does not take stays
     * null until set.
     */
    public BaseImportDataAdviceDto(String tenantKey, Long employeeId, Long batchTaskId, Integer index, Integer total, String adviceBeanName, Long objId) {
        super.setTenantKey(tenantKey);
        super.setEmployeeId(employeeId);
        this.batchTaskId = batchTaskId;
        this.index = index;
        this.total = total;
        super.setAdviceBeanName(adviceBeanName);
        this.objId = objId;
    }
}
