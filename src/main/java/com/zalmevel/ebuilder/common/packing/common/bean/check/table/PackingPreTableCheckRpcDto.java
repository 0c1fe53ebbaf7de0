/*
 * Serializable RPC request for the pre-packing table-structure check, naming the operator, the
 * tenant, whether to force data transformation, and the tables chosen for this packing.
 */
package com.zalmevel.ebuilder.common.packing.common.bean.check.table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * @description: 表结构校验 dto -rpc用
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class PackingPreTableCheckRpcDto implements Serializable {

    private static final long serialVersionUID = 4383315359187074395L;
    /**
     * 操作人
     */
    private Long operatorId;

    /**
     * 租户key
     */
    private String tenantKey;

    /**
     * 是否强制执行
     */
    private boolean forceTransFormData;

    /**
     * 本次选择的表
     */
    private List<PackingPreTableRpcDto> tableSelcList;

}
