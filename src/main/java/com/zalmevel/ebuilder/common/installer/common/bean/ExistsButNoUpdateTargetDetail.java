/*
 * Holds one packing export's id and name, whether it must be packed, and a list of sub-details
 * that the field comment marks as unchanged. Lombok generates accessors, a builder and both
 * constructors.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExistsButNoUpdateTargetDetail implements Serializable {
    private static final long serialVersionUID = 5948047813786976493L;

    private String ietype;

    /**
     * 打包的id
     */
    private String packingExportId;

    /**
     * 打包的名称
     */
    private String packingExportName;


    /**
     * 是否必须要打包
     */
    private Boolean mustPacking;


    /**
     * 没有发生变更的
     */
    private List<ExistsButNoUpdateTargetSubDetail> list;
}
