/*
 * Serializable RPC description of one selected table in pre-packing, with its export type, ieType,
 * a single export id, its form ids and id/name pairs.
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
 * @Description: 选择的表dto-rpc用
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class PackingPreTableRpcDto implements Serializable {

    private static final long serialVersionUID = 5237014463345290553L;
    /**
     * 导出类型
     */
    private String exportType;

    /**
     * 进入向导入流程
     */

    private String ieType;
    /**
     * 预打包导出id(单个)
     */
    private Long exportId;

    /**
     * 对应的表id
     */
    private List<Long> formIdList;

    /**
     * Each entry pairs a form id with its name, whereas formIdList holds only the ids.
     */
    private List<CheckTableRpcDto> transFormList;

}
